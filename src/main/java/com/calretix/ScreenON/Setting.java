/*
 * Settings screen with three switches for b_HideMenu, b_NoStop and b_Dark, each saved to PrefsUtil
 * as soon as it is clicked. The flags are read before super.onCreate so that the light theme can
 * be set before the window is built. Toggling b_Dark recreates both this screen and MainActivity
 * so that both take the new theme.
 */
package com.calretix.ScreenON;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

public class Setting extends Activity {
    ImageView b_back;
    static MyDBHelper mDBHelper;
    Switch switchHide, switchNoStop;
    Switch switchDark;
    boolean b_HideMenu = false, b_NoStop = false, b_Dark = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        b_HideMenu = PrefsUtil.getBoolean(this, "b_HideMenu", false);
        b_NoStop = PrefsUtil.getBoolean(this, "b_NoStop", false);
        b_Dark = PrefsUtil.getBoolean(this, "b_Dark", false);
        // setTheme has to run before super.onCreate and setContentView to affect the inflated
        // views. When b_Dark is true, no theme is set here and the activity keeps its declared
        // theme.
        if (!b_Dark) setTheme(R.style.MyThemeLight);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        if (b_Dark) {
            ViewGroup rootView = findViewById(android.R.id.content);
            Common.applyTintByTag(rootView, "dark_tint", Color.WHITE);
        }

        switchHide = findViewById(R.id.switchHide);
        // Click listeners run only on user taps, so the setChecked calls below that restore the
        // saved state do not write back to prefs.
        switchHide.setOnClickListener(v -> act_switchHide());
        switchNoStop = findViewById(R.id.switchNoStop);
        switchNoStop.setOnClickListener(v -> act_switchNoStop());
        switchDark = findViewById(R.id.switchDark);
        switchDark.setOnClickListener(v -> act_switchDark());

        b_back = findViewById(R.id.b_back);
        b_back.setOnClickListener(v -> act_b_back());

        if (b_HideMenu) switchHide.setChecked(true);
        if (b_NoStop) switchNoStop.setChecked(true);
        if (b_Dark) switchDark.setChecked(true);

    }
    private void act_switchHide() {
        PrefsUtil.saveBoolean(this, "b_HideMenu", switchHide.isChecked());
    }
    private void act_switchNoStop() {
        PrefsUtil.saveBoolean(this, "b_NoStop", switchNoStop.isChecked());
    }
    private void act_switchDark() {
        PrefsUtil.saveBoolean(this, "b_Dark", switchDark.isChecked());
        // MainActivity.mThis is a static reference to the running main screen. It is null when
        // that screen is not alive, and then only this screen is rebuilt.
        if (MainActivity.mThis != null) MainActivity.mThis.recreate();
        recreate();
    }
    private void act_b_back() {
        finish();
    }
}
