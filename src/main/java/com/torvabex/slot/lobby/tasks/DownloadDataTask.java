/*
 * Downloads and installs game modules one after another on a worker thread, reporting through the
 * event bus and the activity's progress indicator. For each GameDescription it builds a file name
 * from the module and its remote version and streams the zip from the server into the cache. It
 * then posts a download-success event, hands the file to the shared ZipDataManager, waits until
 * the install state is READY and records the installed version. doInBackground returns a status
 * read by onPostExecute or onCancelled: 0 means all installed, 1 cancelled, 2 download failed and
 * 3 install failed.
 */
package com.torvabex.slot.lobby.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.exceptions.ModuleNotFoundException;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.events.DownloadDataCancelEvent;
import com.torvabex.slot.lobby.events.DownloadDataErrorEvent;
import com.torvabex.slot.lobby.events.DownloadDataProgressEvent;
import com.torvabex.slot.lobby.events.DownloadDataSuccessEvent;
import com.torvabex.slot.lobby.events.InstallDataErrorEvent;
import com.torvabex.slot.lobby.events.InstallDataSuccessEvent;
import com.torvabex.slot.lobby.items.GameDescription;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.ksi.android.common.util.LogUtil;

/**
 * Фоновая задача для скачивания файла с данными
 */
public class DownloadDataTask extends AsyncTask<GameDescription, Integer, Integer> {
    private static final String TAG = DownloadDataTask.class.getName();
    private LobbyActivity mActivity;
    /**
     * Lets onProgressUpdate hide the indeterminate indicator once, when the first percentage
     * arrives.
     */
    private boolean isFirstProgress;
    /**
     * Holds only the file of the module currently being processed; the callbacks delete it at the
     * end.
     */
    private File outputFile = null;
    /**
     * Set only once a download reaches installation, so the callbacks can cancel an install in
     * progress; it stays null if no module got that far.
     */
    private ZipDataManager mDataManager;

    /**
     * The activity passed in must be a LobbyActivity, or the cast throws ClassCastException.
     */
    public DownloadDataTask(Activity activity) {
        mActivity = (LobbyActivity) activity;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.i(TAG, "Starting download");
        isFirstProgress = true;
        mActivity.showProgressIndicator();
    }

    @Override
    protected Integer doInBackground(GameDescription... modules) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // Stays 0 when modules is empty, so an empty call reports install success.
        int res = 0;
        for (int i = 0; i < modules.length; i++) {
            GameDescription module = modules[i];
            String moduleVer;
            try {
                moduleVer = ZipDataManager.getInstance().getRemoteVersion(module.module);
            } catch (ModuleNotFoundException e) {
                throw new RuntimeException(e);
            }
            // Example: module "cards" with remote version "3" gives cards_3.zip, which serves both
            // as the URL's last segment and as the local file name.
            String outputFileName = module.module + "_" + moduleVer + ".zip";
            input = null;
            output = null;
            connection = null;
            String externalStorageState = Environment.getExternalStorageState();
            // The internal cache is used whenever external storage is not mounted for writing.
            if(!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                outputFile = new File(mActivity.getCacheDir(), outputFileName);
            } else {
                outputFile = new File(mActivity.getExternalCacheDir(), outputFileName);
            }
            try {
                URL url = new URL("http://203.0.113.10/slotandroid/" + outputFileName);
                connection = LobbyApplication.getInstance().getUrlFactory().open(url);
                connection.setUseCaches(false);
                connection.connect();

                LogUtil.d(TAG, "Download " + url);

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returning from inside try still runs finally, so the streams and the
                    // connection are closed.
                    return 2;
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                long fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        return 1;
                    }
                    // Progress arguments are the module index and a percent; for example, 2048 of
                    // 8192 bytes gives 2048*100/8192 = 25, with the multiplication done in long
                    // before the division.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(i, (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (InterruptedIOException e) {
                // an interrupted or timed-out download is cancelled or failed, and is not installed
                return isCancelled() ? 1 : 2;
            } catch (IOException e) {
                LogUtil.d(TAG, "IOException", e);
                return 2;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        LogUtil.d(TAG, "IOException", e);
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        LogUtil.d(TAG, "IOException", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // A cancellation during the last read ends the loop normally, so it is checked again
            // before installing.
            if (isCancelled()) {
                return 1;
            }
            EventBus.getDefault().post(new DownloadDataSuccessEvent());

            mDataManager = ZipDataManager.getInstance();
            mDataManager.installData(outputFile.getAbsolutePath());

            boolean installComplete = false;
            // Spins without sleeping until the manager reports READY or the task is cancelled; a
            // cancellation then yields 1 and skips the remaining modules.
            while(!installComplete){
                if (isCancelled()){
                    break;
                }
                if(mDataManager.getInstallState() == ZipDataManager.State.READY) {
                    installComplete = true;
                } else {
                    installComplete = false;
                }
            }
            if (isCancelled()){
                res = 1;
                break;
            }
            ZipDataManager.Result installResult = mDataManager.getInstallResult();
            // Any install result other than SUCCESS stops processing of later modules and returns
            // 3; the version is recorded only after a successful install.
            if(installResult != ZipDataManager.Result.SUCCESS){
                res = 3;
                break;
            } else {
                res = 0;
                mDataManager.setInstalledVersion(module.module, moduleVer);
            }
        }

        return res;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress updates run on the UI thread, so the activity can be touched here.
        if (isFirstProgress) {
            isFirstProgress = false;
            mActivity.hideProgressIndicator();
        }
        EventBus.getDefault().post(new DownloadDataProgressEvent(progress[0], progress[1]));
    }

    @Override
    protected void onCancelled(Integer result) {
        LogUtil.i(TAG, "onCanceled " + result);
        mActivity.hideProgressIndicator();
        // Stops an installation that may still be running in the manager.
        if(mDataManager != null){
            mDataManager.cancelInstall();
        }
        // null: cancelled before doInBackground started
        if(result == null || result == 1) {
            EventBus.getDefault().post(new DownloadDataCancelEvent());
        } else if(result == 2) {
            EventBus.getDefault().postSticky(new DownloadDataErrorEvent());
        }
        if(outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.i(TAG, "onPostExecute " + result);
        // Only the download-failure path hides the indicator here; the other paths rely on
        // onProgressUpdate having hidden it.
        if(result == 0) {
            EventBus.getDefault().postSticky(new InstallDataSuccessEvent());
        } else if(result == 3) {
            // Tells the manager to abandon the failed install before the error event is posted.
            if(mDataManager != null){
                mDataManager.cancelInstall();
            }
            EventBus.getDefault().postSticky(new InstallDataErrorEvent());
        } else if(result == 2) {
            mActivity.hideProgressIndicator();
            EventBus.getDefault().postSticky(new DownloadDataErrorEvent());
        }
        // The downloaded zip is removed whatever the result.
        if(outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }
}
