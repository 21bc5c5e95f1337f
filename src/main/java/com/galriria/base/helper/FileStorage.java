package com.galriria.base.helper;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage folder, which needs no storage permission: the external files folder,
 * or the internal one when external storage is not mounted.
 */
@SuppressWarnings("UnusedDeclaration")
public class FileStorage {
  private final Context context;

  private FileStorage(Context context) {
    this.context = context;
  }

  public static FileStorage get(Context context) {
    return new FileStorage(context);
  }

  public File getRootDir() {
    File dir = context.getExternalFilesDir(null);
    return dir != null ? dir : context.getFilesDir();
  }
}
