/*
 * Standalone Robolectric test that prepares the same phone state as Device, launches whatever
 * activity the launcher intent names and renders its content view to a PNG file. It asserts
 * nothing, so it fails only if the launch, the drawing or the file write throws.
 */
package com.calretix.ScreenON;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

/**
 * The start: Robolectric hosts the app here. This does the phone's part (the sticky battery and
 * USB_STATE broadcasts, the user granting "draw over other apps"), launches the launcher activity
 * and writes the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sticky broadcasts and the overlay grant come before the launch, so the receivers and
        // checks run during setup already see a phone charging over USB.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        ShadowSettings.setCanDrawOverlays(true);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the component in the launcher intent instead of being named in
        // code, which is why the cast is unchecked.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        View content = activity.findViewById(android.R.id.content);
        // NATIVE graphics mode gives the views real sizes and real drawing. The bitmap matches the
        // laid-out content view, and a width or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must exist there.
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
