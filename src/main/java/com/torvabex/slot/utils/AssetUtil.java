/*
 * Copies bundled app assets out to a folder on disk, keeping each asset's relative path. copyPath
 * walks the asset tree recursively and hands each leaf to copyFile, which streams that one asset
 * into a file under the target directory.
 */
package com.torvabex.slot.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtil {

    private static final String TAG = AssetUtil.class.getName();

    private AssetManager mAssetManager;

    public AssetUtil(Context context) {
        mAssetManager = context.getAssets();
    }

    public void copyFile(String assetFile, String directory) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = mAssetManager.open(assetFile);
            File localFile = new File(directory, assetFile);
            // Creates any missing folders, since assetFile may hold slashes: "a/b.txt" lands in
            // directory/a/b.txt.
            localFile.getParentFile().mkdirs();
            os = new FileOutputStream(localFile);
            ByteStreams.copy(is, os);
            os.flush();
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    public void copyPath(String assetPath, String directory) throws IOException {
        String[] assets = mAssetManager.list(assetPath);
        // An empty listing is taken as a single file, which is copied rather than recursed into.
        if (assets.length == 0) {
            copyFile(assetPath, directory);
        } else {
            for (String asset : assets) {
                copyPath(assetPath + "/" + asset, directory);
            }
        }
    }
}
