/*
 * Polls a game client in the background for the player's balance and turns failures into EventBus
 * events. onStartLoading runs a first load and starts a refresh thread that, every five seconds
 * while the loader is started, posts forceLoad to mHandler's thread. loadInBackground connects the
 * client when needed, updates it and returns the balance or a negative error code. deliverResult
 * passes real balances on to the loader callbacks and maps the codes to error and recovery events,
 * while mIsAppRunning and mIsReset are shared with the refresh thread.
 */
package com.torvabex.slot.lobby.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.gameclient.GameClientWrapper;
import com.torvabex.slot.lobby.events.GameclientInitErrorEvent;
import com.torvabex.slot.lobby.events.GameclientInitSuccessEvent;
import com.torvabex.slot.lobby.events.GameclientPollErrorEvent;
import com.torvabex.slot.lobby.events.GameclientPollSuccessEvent;
import com.torvabex.slot.lobby.events.NetworkDisconnectedEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import ru.ksi.android.common.util.LogUtil;

public class GameClientLoader extends AsyncTaskLoader<Long> {
    private static final String TAG = GameClientLoader.class.getSimpleName();
    /**
     * Created on the first load from mArgs and reused by every later load.
     */
    private GameClientWrapper mGameclient;
    /**
     * Bound to the thread that constructs the loader, so forceLoad and event posts run there and
     * not on the worker or refresh thread.
     */
    private Handler mHandler;
    /**
     * Remembers that the last result was a poll error, so that the next good balance posts a
     * recovery event once.
     */
    private boolean isPollError;
    private boolean isInitError;

    /**
     * Written by lifecycle callbacks and read by the refresh thread, hence volatile; false makes
     * the thread wait after its sleep.
     */
    private volatile boolean mIsAppRunning;
    /**
     * Set only in onReset; makes the waiting refresh thread return.
     */
    private volatile boolean mIsReset;
    private Thread mRefreshThread;

    /**
     * Counts consecutive init failures; a good balance sets it back to zero.
     */
    private int initErrorCount = 0;

    /**
     * Read by createGameClient for "android_id" or for "server_Ip", "server_port" and "serial".
     */
    private Bundle mArgs;

    public GameClientLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;

        isInitError = false;
        isPollError = false;
        mHandler = new Handler();
    }

    @Override
    public void deliverResult(Long data) {
        // The codes -1 and -2 from loadInBackground are not balances and never reach
        // super.deliverResult. Example: two failed connects give a count of 1 (no event) and then
        // 2 (GameclientInitErrorEvent); a later balance resets the count and posts a sticky
        // success event.
        if(data == -1) {
            isPollError = true;
            EventBus.getDefault().post(new GameclientPollErrorEvent());
        } else if(data == -2) {
            isInitError = true;
            initErrorCount++;
            // The first init failure passes silently; from the second one in a row on, every
            // further failure posts the error event.
            if(initErrorCount > 1) {
                EventBus.getDefault().post(new GameclientInitErrorEvent());
            }
        } else {
            // Hands the balance to the loader's listener, which ends in onLoadFinished of the
            // callbacks.
            super.deliverResult(data);
            if (isPollError) {
                isPollError = false;
                EventBus.getDefault().post(new GameclientPollSuccessEvent());
            }
            if(isInitError) {
                isInitError = false;
                initErrorCount = 0;
                // Sticky, so that a subscriber that registers later still learns that the client
                // is connected.
                EventBus.getDefault().postSticky(new GameclientInitSuccessEvent());
            }
        }
    }

    @Override
    public Long loadInBackground() {
        if (mGameclient == null) {
            mGameclient = createGameClient();
        }
        // The client connects once; later loads only update it, and a failed connect returns -2
        // without trying an update.
        if (!mGameclient.isConnected()) {
            boolean res = mGameclient.connect();
            if (!res) {
                return -2L;
            }
            // This method runs on a worker thread, so the success event is posted through
            // mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new GameclientInitSuccessEvent());
                }
            });
        }
        // -1 marks a failed update of a connected client.
        if (!mGameclient.update()) {
            return -1L;
        }

        return mGameclient.getBalance();
    }

    /**
     * Called through the sticky registration in onStartLoading, so the last sticky disconnect
     * event arrives on register; it only logs.
     */
    public void onEvent(NetworkDisconnectedEvent event) {
        LogUtil.d(TAG, event.getClass().getSimpleName());
    }

    @Override
    protected void onAbandon() {
        LogUtil.d(TAG, "onAbandon");
    }

    @Override
    protected void onReset() {
        LogUtil.d(TAG, "onReset");
        mIsAppRunning = false;
        // Together with the interrupt below, this wakes the thread from its sleep or wait, so that
        // it sees mIsReset and returns.
        mIsReset = true;
        mRefreshThread.interrupt();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStartLoading() {
        LogUtil.d(TAG, "onStartLoading");
        // Set before waking the thread, so that it leaves its wait loop.
        mIsAppRunning = true;
        if (mRefreshThread != null) {
            // A thread already exists: the interrupt ends its sleep or wait early, so a restarted
            // loader loads again at once instead of up to five seconds later.
            mRefreshThread.interrupt();
        } else {
            mRefreshThread = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // An interrupt only ends the sleep early; the loop then checks the
                            // flags.
                            TimeUnit.SECONDS.sleep(5);
                        } catch (InterruptedException e) {
                        }
                        // Inside the anonymous Thread, this is the thread itself, so the wait
                        // below is woken by the interrupts from onStartLoading and onReset.
                        synchronized (this) {
                            while (!mIsAppRunning) {
                                // after a reset the thread ends
                                if (mIsReset) {
                                    return;
                                }
                                try {
                                    wait();
                                } catch (InterruptedException ex) {
                                }
                            }
                        }

                        // forceLoad is posted to mHandler's thread instead of being called from
                        // this background thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                forceLoad();
                            }
                        });
                    }
                }
            };

            // request at start of the loader (after mRefreshThread is initialized)
            forceLoad();
            mRefreshThread.start();
        }

        // The check prevents a second registration when onStartLoading runs again; priority 1,
        // sticky.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this, 1);
        }
    }

    @Override
    protected void onStopLoading() {
        LogUtil.d(TAG, "onStopLoading");
        // The thread keeps running and waits after its next sleep; unregistering stops events
        // while the loader is stopped.
        mIsAppRunning = false;
        EventBus.getDefault().unregister(this);
    }

    private GameClientWrapper createGameClient() {
        GameClientWrapper gameclient;
        // Without args, no client is created.
        if (mArgs == null) {
            gameclient = null;
        } else {
            String androidId = mArgs.getString("android_id");
            long serial = mArgs.getLong("serial");

            String serverIp = mArgs.getString("server_Ip");
            int serverPort = mArgs.getInt("server_port");

            // An android_id wins; otherwise the server address and port are used, with serial
            // narrowed from long to int, which keeps its low 32 bits.
            gameclient = androidId != null ? GameClientSingleton.create(androidId)
                    : GameClientSingleton.create(serverIp, serverPort, (int) serial);
        }
        return gameclient;
    }
}
