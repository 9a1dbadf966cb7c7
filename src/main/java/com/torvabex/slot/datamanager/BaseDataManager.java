package com.torvabex.slot.datamanager;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.torvabex.slot.exceptions.ModuleNotFoundException;
import com.torvabex.slot.lobby.events.UninstallDataErrorEvent;
import com.torvabex.slot.lobby.events.UninstallDataSuccessEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ksi.android.common.util.LogUtil;

/**
 * Game data modules kept under a data path: each module lives in &lt;dataPath&gt;&lt;module&gt;/, and
 * a module counts as installed once its version has been recorded there. The remote version and
 * memory size of each module come from &lt;dataPath&gt;catalog.json. Subclasses unpack the data.
 */
public abstract class BaseDataManager {
    private static final String TAG = BaseDataManager.class.getName();
    private static final String CATALOG_FILE = "catalog.json";
    private static final String VERSION_FILE = ".version";

    public static class DataInfo {
        public String module;
        /**
         * Size on disk in bytes.
         */
        public long size;

        public DataInfo(String module, long size) {
            this.module = module;
            this.size = size;
        }
    }

    /**
     * READY when no install is running.
     */
    public enum State {
        READY, INSTALLING
    }

    public enum Result {
        SUCCESS, ERROR, CANCELED
    }

    protected final String mDataPath;

    /**
     * Module name to its catalogue entry. Read on first use, because the catalogue is copied
     * into place after the manager is created.
     */
    private Map<String, JSONObject> mCatalog;

    private volatile State mInstallState = State.READY;
    private volatile Result mInstallResult = Result.SUCCESS;
    /**
     * Identifies the running install; a cancel moves it on so the old install stops.
     */
    private int mInstallId = 0;

    protected BaseDataManager(String dataPath) {
        mDataPath = dataPath;
    }

    /**
     * Unpacks the file into mDataPath; returns false on failure or when isInstallCancelled.
     */
    protected abstract boolean unpack(File file, int installId);

    public String getRemoteVersion(String module) throws ModuleNotFoundException {
        return getCatalogEntry(module).optString("version");
    }

    /**
     * Memory the module needs, in MB.
     */
    public int getMemorySize(String module) throws ModuleNotFoundException {
        return getCatalogEntry(module).optInt("memory");
    }

    public boolean isInstalled(String module) throws ModuleNotFoundException {
        getCatalogEntry(module);
        return getVersionFile(module).isFile();
    }

    public boolean isUpdateAvailable(String module) throws ModuleNotFoundException {
        return !getRemoteVersion(module).equals(getInstalledVersion(module));
    }

    public void setInstalledVersion(String module, String version) {
        File versionFile = getVersionFile(module);
        versionFile.getParentFile().mkdirs();
        try {
            Files.asCharSink(versionFile, Charsets.UTF_8).write(version);
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException", e);
        }
    }

    public List<DataInfo> getInstalledData() {
        List<DataInfo> installed = new ArrayList<>();
        File[] folders = new File(mDataPath).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (new File(folder, VERSION_FILE).isFile()) {
                    installed.add(new DataInfo(folder.getName(), sizeOf(folder)));
                }
            }
        }
        return installed;
    }

    /**
     * Deletes the module's folder and posts the result on the caller's thread.
     */
    public void uninstallData(String module) {
        LogUtil.d(TAG, "uninstallData " + module);
        File folder = new File(mDataPath, module);
        if (folder.isDirectory() && delete(folder)) {
            EventBus.getDefault().post(new UninstallDataSuccessEvent());
        } else {
            EventBus.getDefault().post(new UninstallDataErrorEvent());
        }
    }

    /**
     * Starts unpacking on its own thread. The state is INSTALLING when this returns and turns
     * READY when the install ends; getInstallResult then tells how.
     */
    public void installData(String path) {
        LogUtil.d(TAG, "installData " + path);
        final File file = new File(path);
        final int installId;
        synchronized (this) {
            installId = ++mInstallId;
            mInstallState = State.INSTALLING;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = unpack(file, installId);
                finishInstall(installId, success ? Result.SUCCESS : Result.ERROR);
            }
        }, "install-" + file.getName()).start();
    }

    public synchronized void cancelInstall() {
        if (mInstallState == State.INSTALLING) {
            LogUtil.d(TAG, "cancelInstall");
            mInstallId++;
            mInstallResult = Result.CANCELED;
            mInstallState = State.READY;
        }
    }

    public State getInstallState() {
        return mInstallState;
    }

    public Result getInstallResult() {
        return mInstallResult;
    }

    protected synchronized boolean isInstallCancelled(int installId) {
        return installId != mInstallId;
    }

    private synchronized void finishInstall(int installId, Result result) {
        LogUtil.d(TAG, "install " + installId + " " + result);
        if (installId == mInstallId) {
            // The result is written before the state, so whoever sees READY sees this result.
            mInstallResult = result;
            mInstallState = State.READY;
        }
    }

    private String getInstalledVersion(String module) {
        File versionFile = getVersionFile(module);
        if (!versionFile.isFile()) {
            return null;
        }
        try {
            return Files.asCharSource(versionFile, Charsets.UTF_8).read().trim();
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException", e);
            return null;
        }
    }

    private File getVersionFile(String module) {
        return new File(new File(mDataPath, module), VERSION_FILE);
    }

    private synchronized JSONObject getCatalogEntry(String module) throws ModuleNotFoundException {
        if (mCatalog == null) {
            mCatalog = readCatalog();
        }
        JSONObject entry = mCatalog == null ? null : mCatalog.get(module);
        if (entry == null) {
            throw new ModuleNotFoundException("Module " + module + " is not in the catalogue");
        }
        return entry;
    }

    /**
     * Gives null when the catalogue is not there (yet) or unreadable, so it is read again later.
     */
    private Map<String, JSONObject> readCatalog() {
        File file = new File(mDataPath, CATALOG_FILE);
        if (!file.isFile()) {
            LogUtil.d(TAG, "no catalogue at " + file);
            return null;
        }
        try {
            JSONArray modules = new JSONObject(Files.asCharSource(file, Charsets.UTF_8).read()).getJSONArray("modules");
            Map<String, JSONObject> catalog = new HashMap<>();
            for (int i = 0; i < modules.length(); i++) {
                JSONObject entry = modules.getJSONObject(i);
                catalog.put(entry.getString("module"), entry);
            }
            return catalog;
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException", e);
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException", e);
        }
        return null;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
