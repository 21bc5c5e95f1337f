package com.meltezo.xinwenzhuan.utils;

import com.meltezo.xinwenzhuan.application.App;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class PathManager {

    private static final PathManager INSTANCE = new PathManager();

    public static PathManager getInstance() {
        return INSTANCE;
    }

    /**
     * The folder for cached web resources, web_cache in the app's cache dir.
     */
    public String getCachePath() {
        return new File(App.instance().getCacheDir(), "web_cache").getAbsolutePath();
    }
}
