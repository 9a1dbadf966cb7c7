/*
 * Keeps the process-wide Application instance and lazily builds one Volley request queue and one
 * OkHttp url factory, which callers such as the background network tasks share instead of creating
 * their own.
 */
package com.torvabex.slot;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import ru.ksi.android.common.util.LogUtil;

/**
 * Application: holds the Volley request queue and the OkHttp url factory shared by the lobby.
 */
public class LobbyApplication extends Application {
    private static final String TAG = LobbyApplication.class.getName();

    /**
     * Set only in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    private static LobbyApplication sInstance;

    private RequestQueue mRequestQueue;
    private OkUrlFactory mUrlFactory;

    public static LobbyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        sInstance = this;
    }

    /**
     * Synchronized so that two threads asking at the same moment get the same queue instead of
     * each building one; getUrlFactory follows the same rule for its factory.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public synchronized OkUrlFactory getUrlFactory() {
        if (mUrlFactory == null) {
            mUrlFactory = new OkUrlFactory(new OkHttpClient());
        }
        return mUrlFactory;
    }
}
