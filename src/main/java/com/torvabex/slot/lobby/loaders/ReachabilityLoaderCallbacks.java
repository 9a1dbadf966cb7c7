/*
 * Creates ReachabilityLoader instances for LoaderManager with the stored context and the given
 * args; the other two callbacks only log. ReachabilityLoader.deliverResult does not call super, so
 * reachability shows up through its EventBus events and not in onLoadFinished.
 */
package com.torvabex.slot.lobby.loaders;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import ru.ksi.android.common.util.LogUtil;

public class ReachabilityLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean>
{
    private static final String TAG = ReachabilityLoaderCallbacks.class.getName();
    private static boolean isFirstConnect = true;
    private static boolean isFirstDisconnect = true;
    private Context mContext;

    public ReachabilityLoaderCallbacks(Context context){
        mContext = context;

    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        LogUtil.d(TAG, "onCreateLoader");
        // The args must be non-null and carry "key_address", because the loader's constructor
        // reads it from them.
        return new ReachabilityLoader(mContext, args);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        LogUtil.d(TAG, "onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        LogUtil.d(TAG, "onLoaderReset");
    }
}
