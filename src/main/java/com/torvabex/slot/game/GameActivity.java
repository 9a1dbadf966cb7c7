/*
 * Runs the native game on top of SDLActivity: the static block loads the native "slot" library,
 * and onCreate reads the launch extras and passes them to native code once per creation. Between
 * onStart and onStop a HideBroadcastReceiver listens for ControlService.ACTION_HIDE through
 * LocalBroadcastManager. The build flavor decides whether Back leaves the activity and whether the
 * navigation bar is hidden. The screen is kept on for as long as the window is shown.
 */
package com.torvabex.slot.game;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.torvabex.slot.BuildConfig;

import org.libsdl.app.SDLActivity;

import ru.ksi.android.common.buildconfig.FlavorType;
import ru.ksi.android.common.receivers.HideBroadcastReceiver;
import ru.ksi.android.common.services.ControlService;

public class GameActivity extends SDLActivity {

    private HideBroadcastReceiver mHideReceiver;

    static {
        // The static block runs when the class is first loaded, so the library is in memory before
        // nativeSetLaunchParameters can be called.
        System.loadLibrary("slot");
    }

    @Override
    public void onBackPressed() {

        // BUSINESS and VICTORY builds swallow Back, CONSUMER and CONSUMER_BUSINESS pass it to
        // SDLActivity, and any other flavor also does nothing.
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS ||
                BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.VICTORY) {
            // do nothing
        } else if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER) {
            super.onBackPressed();
        } else if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER_BUSINESS) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Missing extras default to port 10000 and serial 0; missing string extras come back as
        // null and are passed on unchanged.
        String serverIp = getIntent().getStringExtra("SERVER_IP");
        int serverPort = getIntent().getIntExtra("SERVER_PORT", 10000);
        long serialId = getIntent().getLongExtra("SERIAL_ID", 0);
        getIntent().getStringExtra("ANDROID_ID");
        String gameName = getIntent().getStringExtra("GAME_NAME_MESSAGE");
        nativeSetLaunchParameters(serverIp, serverPort, serialId, gameName);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh receiver is made on each start, and the onStop unregistration pairs with it, so
        // the receiver is live only while the activity is started.
        mHideReceiver = new HideBroadcastReceiver(this);

        IntentFilter filter = new IntentFilter(ControlService.ACTION_HIDE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHideReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only BUSINESS hides the navigation bar; the system clears this flag on user interaction,
        // so it is reapplied on every resume.
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHideReceiver);
    }

    /**
     * Native stuff
     */
    private native void nativeSetLaunchParameters(String serverIp, int serverPort, long serialId, String gameName);
}
