/*
 * Application subclass that, when the process starts, sets up crash reporting, the Remember
 * preference store, a database helper and a shared Universal Image Loader. It then hands the
 * helper, the loader and the default display options out through getters. The fields stay null
 * until onCreate has run, so the getters are only useful after the application has been created.
 */
package com.calmelor.dailyearncash;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calmelor.dailyearncash.db.DBHelper;
import com.tumblr.remember.Remember;

import io.fabric.sdk.android.Fabric;

public class CalmeLor extends Application {
    private DBHelper dbHelper;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayImageOptions;

    public DBHelper getDbHelper() {
        return dbHelper;
    }


    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        Remember.init(getApplicationContext(), "com.calmelor.dailyearncash");

        // One helper per process, created here; other code reaches it through getDbHelper.
        dbHelper = new DBHelper(this);

        initImageLoader();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    private void initImageLoader() {
        // Configuration: thread priority 8, one decoded size per image in the memory cache,
        // disk-cache file names made from an MD5 hash, a 50 MiB disk limit, first-in-first-out
        // task order, and debug logging.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(CalmeLor.this)
                .threadPriority(8)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .build();

        // Default options that cache in memory and on disk and apply EXIF orientation; they are
        // exposed for callers to pass to display calls.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Initialize ImageLoader with configuration.
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this configuration applies to every caller
        // of ImageLoader.getInstance().
        imageLoader.init(configuration);
    }

}
