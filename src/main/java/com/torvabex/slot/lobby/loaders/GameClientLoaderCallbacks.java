/*
 * Connects LoaderManager to GameClientLoader: creates the loader with the stored context and the
 * given args, and republishes each delivered balance as a BalanceChangedEvent on the default
 * EventBus.
 */
package com.torvabex.slot.lobby.loaders;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.torvabex.slot.lobby.events.BalanceChangedEvent;

import de.greenrobot.event.EventBus;

import ru.ksi.android.common.util.LogUtil;

public class GameClientLoaderCallbacks implements LoaderManager.LoaderCallbacks<Long>
{
    private static final String TAG = GameClientLoaderCallbacks.class.getName();
    private Context mContext;

    public GameClientLoaderCallbacks(Context context){
        mContext = context;
    }

    @Override
    public Loader<Long> onCreateLoader(int id, Bundle args) {
        LogUtil.d(TAG, "onCreateLoader id" + id + " args " + args);
        // The args decide in createGameClient how the client connects.
        return new GameClientLoader(mContext, args);
    }

    @Override
    public void onLoadFinished(Loader<Long> loader, Long data) {
        // Only real balances arrive here, since GameClientLoader.deliverResult keeps the -1 and -2
        // codes away from super.deliverResult.
        EventBus.getDefault().post(new BalanceChangedEvent(data));
    }

    @Override
    public void onLoaderReset(Loader<Long> loader) {
        LogUtil.d(TAG, "onLoaderReset");
    }
}
