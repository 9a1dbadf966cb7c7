/*
 * Stand-in for the maker's common library control service (ru.ksi.android.common.services.ControlService),
 * which the BUSINESS lobby starts. An intent with ACTION_HIDE is passed on as a local broadcast,
 * which the HideBroadcastReceiver of each visible screen picks up.
 */
package ru.ksi.android.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import ru.ksi.android.common.util.LogUtil;

public class ControlService extends Service {
    private static final String TAG = ControlService.class.getSimpleName();

    public static final String ACTION_HIDE = "ru.ksi.android.common.action.HIDE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand " + intent);
        if (intent != null && ACTION_HIDE.equals(intent.getAction())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_HIDE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
