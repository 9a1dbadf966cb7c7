/*
 * Checks every two seconds whether an HTTP address answers with status 200 and reports changes in
 * reachability as sticky EventBus events. onStartLoading runs the first load and starts a thread
 * that, while mIsAppRunning is true, posts forceLoad to mHandler's thread; onStopLoading pauses it
 * and onReset ends it. deliverResult does not call super, so results reach other code only through
 * the connected and disconnected events.
 */
package com.torvabex.slot.lobby.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.lobby.events.NetworkConnectedEvent;
import com.torvabex.slot.lobby.events.NetworkDisconnectedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import ru.ksi.android.common.util.LogUtil;

public class ReachabilityLoader extends AsyncTaskLoader<Boolean> {
    private static final String TAG = ReachabilityLoader.class.getName();
    /**
     * Each flag is true while its event has not been posted since the last opposite result, so
     * only changes in state are announced.
     */
    private boolean isFirstConnect = true;
    private boolean isFirstDisconnect = true;
    /**
     * Comes from "key_address" in the args, which must therefore be non-null.
     */
    private String mAddress;
    private Context mContext;
    private Handler mHandler;

    /**
     * Shared with the refresh thread, hence volatile.
     */
    private volatile boolean mIsAppRunning;
    private volatile boolean mIsReset;
    private Thread mRefreshThread;

    public ReachabilityLoader(Context context, Bundle args) {
        super(context);

        mAddress = args.getString("key_address");
        mContext = context;
        mHandler = new Handler();
    }

    @Override
    public void deliverResult(Boolean data) {
        // Example: results true, true, false, true post Connected, nothing, Disconnected,
        // Connected.
        if (data) {
            isFirstDisconnect = true;
            if (isFirstConnect) {
                isFirstConnect = false;
                EventBus.getDefault().postSticky(new NetworkConnectedEvent());
            }
        } else {
            isFirstConnect = true;
            if (isFirstDisconnect) {
                isFirstDisconnect = false;
                EventBus.getDefault().postSticky(new NetworkDisconnectedEvent());
            }
        }
    }

    @Override
    public Boolean loadInBackground() {
        // Runs on a worker thread and can block for up to the two-second connect timeout.
        return isReachable(mAddress);
    }

    @Override
    protected void onAbandon() {
        LogUtil.d(TAG, "onAbandon");
    }

    @Override
    protected void onReset() {
        LogUtil.d(TAG, "onReset");
        mIsAppRunning = false;
        mIsReset = true;
        // Clearing both flags makes the first result after a restart post an event, even if the
        // state has not changed.
        isFirstConnect = true;
        isFirstDisconnect = true;
        // Wakes the thread from its sleep or wait, so that it sees mIsReset and returns.
        mRefreshThread.interrupt();
    }

    @Override
    protected void onStartLoading() {
        LogUtil.d(TAG, "onStartLoading");
        mIsAppRunning = true;
        if (mRefreshThread != null) {
            // Ends the thread's sleep or wait, so a restarted loader checks again at once.
            mRefreshThread.interrupt();
        } else {
            mRefreshThread = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            TimeUnit.SECONDS.sleep(2);
                        } catch (InterruptedException e) {
                        }
                        // The thread waits on its own monitor, so the interrupts from
                        // onStartLoading and onReset resume it.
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
                        // this thread.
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
    }

    @Override
    protected void onStopLoading() {
        LogUtil.d(TAG, "onStopLoading");
        // The thread is not stopped; after its next sleep it waits until an interrupt.
        mIsAppRunning = false;
    }

    /**
     * Returns true only for HTTP 200; any other status, a malformed URL or an I/O error gives
     * false.
     */
    private boolean isReachable(String address) {
        boolean isReach = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            // The connection is opened through the application's URL factory.
            connection = LobbyApplication.getInstance().getUrlFactory().open(url);
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(2));
            // Asks the server to close the connection after its response.
            connection.setRequestProperty("connection", "close");
            connection.connect();
            int responseCode = connection.getResponseCode();
            isReach = (responseCode == HttpURLConnection.HTTP_OK);
        } catch (MalformedURLException e) {
            LogUtil.d(TAG, "MalformedURLException", e);
        } catch (IOException e) {
        } finally {
            if(connection != null) {
                // Releases the connection on every path where one was opened.
                connection.disconnect();
            }
        }
        return isReach;
    }
}
