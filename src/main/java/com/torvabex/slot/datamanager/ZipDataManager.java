/*
 * Unpacks a module zip into the data path on the install thread that BaseDataManager starts,
 * checking before each entry whether that install has been cancelled. create must run before
 * getInstance returns anything but null, and each create call replaces the manager held before.
 * Entry names resolve against the data path, so an entry "slots/a.png" is written to
 * <dataPath>slots/a.png.
 */
package com.torvabex.slot.datamanager;

import android.content.Context;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.ksi.android.common.util.LogUtil;

/**
 * Data manager whose modules arrive as zip files with entries "&lt;module&gt;/&lt;file&gt;", unpacked
 * into the data path.
 */
public class ZipDataManager extends BaseDataManager {
    private static final String TAG = ZipDataManager.class.getName();

    private static ZipDataManager sInstance;

    /**
     * dataPath ends with a separator. The context is not needed: everything lives under dataPath.
     */
    public static synchronized void create(String dataPath, Context context) {
        LogUtil.d(TAG, "create " + dataPath);
        sInstance = new ZipDataManager(dataPath);
    }

    public static synchronized ZipDataManager getInstance() {
        return sInstance;
    }

    private ZipDataManager(String dataPath) {
        super(dataPath);
    }

    @Override
    protected boolean unpack(File file, int installId) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                // Checked once per entry, so a cancel takes effect between files and the file
                // being copied is finished first; the false returned then is dropped by
                // finishInstall, because the id no longer matches.
                if (isInstallCancelled(installId)) {
                    return false;
                }
                ZipEntry entry = entries.nextElement();
                File target = new File(mDataPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry may come without a directory
                // entry before it.
                target.getParentFile().mkdirs();
                InputStream input = zip.getInputStream(entry);
                OutputStream output = new FileOutputStream(target);
                try {
                    ByteStreams.copy(input, output);
                } finally {
                    input.close();
                    output.close();
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException", e);
            return false;
        } finally {
            // zip is still null when the ZipFile constructor threw, so only an opened file is
            // closed; a failure while closing is logged and leaves the result unchanged.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    LogUtil.d(TAG, "IOException", e);
                }
            }
        }
    }
}
