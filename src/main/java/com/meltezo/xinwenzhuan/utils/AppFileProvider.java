package com.meltezo.xinwenzhuan.utils;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider. Its class name is one of its authorities: PackageHelper and ShareHelper
 * pass AppFileProvider.class.getName() to FileProvider.getUriForFile, other callers
 * "com.xubai.taojinhao.fileprovider"; the manifest entry declares both.
 */
public class AppFileProvider extends FileProvider {
}
