/*
 * Stand-in for the maker's common library hide receiver
 * (ru.ksi.android.common.receivers.HideBroadcastReceiver): on ControlService.ACTION_HIDE it moves
 * the task of the activity it was made for to the back.
 */
package ru.ksi.android.common.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.ksi.android.common.services.ControlService;
import ru.ksi.android.common.util.LogUtil;

public class HideBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = HideBroadcastReceiver.class.getSimpleName();

    private final Activity mActivity;

    public HideBroadcastReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ControlService.ACTION_HIDE.equals(intent.getAction())) {
            LogUtil.d(TAG, "hide " + mActivity.getClass().getSimpleName());
            mActivity.moveTaskToBack(true);
        }
    }
}
