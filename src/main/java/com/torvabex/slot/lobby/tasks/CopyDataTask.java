/*
 * Copies the bundled "data" asset folder into a slot_data directory on a worker thread, then
 * reports the outcome as a sticky event from the UI thread. doInBackground writes to external
 * storage when it is mounted and to app-internal files otherwise. After a successful copy it
 * records a version number in the activity's private preferences and clears loose files from the
 * external cache. It returns 0 on success and 1 on an IOException, and onPostExecute maps these to
 * the two events.
 */
package com.torvabex.slot.lobby.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.events.CopyDataErrorEvent;
import com.torvabex.slot.lobby.events.CopyDataSuccessEvent;
import com.torvabex.slot.utils.AssetUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import ru.ksi.android.common.util.LogUtil;

/**
 * Фоновая операция для раскиновки данных из assets
 */
public class CopyDataTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = CopyDataTask.class.getSimpleName();
    private LobbyActivity mActivity;
    private AssetUtil mAssetUtil;

    public CopyDataTask(LobbyActivity activity) {
        mActivity = activity;
        mAssetUtil = new AssetUtil(activity);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        LogUtil.d(TAG, "doInBackground");
        SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        preferences.getLong("version", 0);

        File storageFolder;
        // Any state other than MEDIA_MOUNTED, such as read-only or removed, falls back to internal
        // storage.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageFolder = mActivity.getFilesDir();
        } else {
            storageFolder = Environment.getExternalStorageDirectory();
        }
        try {
            String copyPath = storageFolder.getCanonicalPath()+"/slot_data/";
            mAssetUtil.copyPath("data", copyPath);
            // Written only after copyPath returns without throwing, so a failed copy leaves the
            // stored version unchanged.
            preferences.edit().putLong("version",1202449).commit();
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException",e);
            return 1;
        }
        clearCache();
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.d(TAG, "onPostExecute");
        if(result == 0) {
            EventBus.getDefault().postSticky(new CopyDataSuccessEvent());
        } else if(result == 1) {
            EventBus.getDefault().postSticky(new CopyDataErrorEvent());
        }
    }

    private void clearCache() {
        // getExternalCacheDir returns null when external storage is unavailable; only regular
        // files at the top level are deleted, and subfolders stay.
        File cacheFolder = mActivity.getExternalCacheDir();
        if(cacheFolder != null) {
            File[] cacheFiles = cacheFolder.listFiles();
            if(cacheFiles != null) {
                for (File file : cacheFiles) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
