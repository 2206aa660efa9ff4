/*
 * Work task that, each time it runs, broadcasts ACTION_SHOW_ACTIVITY to this app's own package and
 * reports success whatever the receivers then do.
 */
package com.calretix.ScreenON;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {
    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // ACTION_SHOW_ACTIVITY 브로드캐스트 전송
        Intent intent = new Intent("com.calretix.ACTION_SHOW_ACTIVITY");
        // Limiting the broadcast to this package means only receivers in this app get it, such as
        // WorkerBroadcastReceiver, which checks for this action.
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(intent);
        return Result.success();
    }
}
