/*
 * Null-tolerant checks and operations on java.io.File: existence, length, recursive deletion and
 * renaming inside the same directory.
 */
package com.galriria.base.helper;

import android.text.TextUtils;

import com.galriria.base.StringUtil;

import java.io.File;

public class FileUtils {
  public static boolean pathExists(String path) {
    return !TextUtils.isEmpty(path) && new File(path).exists();
  }

  public static boolean fileExists(File file) {
    return file != null && file.exists();
  }

  public static long getLengthByPath(String path) {
    // -1 marks a missing file or an empty path, so a real empty file, with length 0, stays
    // distinguishable.
    return !pathExists(path) ? -1 : getFileLength(new File(path));
  }

  public static long getFileLength(File file) {
    return !fileExists(file) ? -1 : file.length();
  }

  public static void deleteRecursively(File fileOrDirectory) {
    // Children are deleted first because File.delete removes only an empty directory. listFiles
    // returns null on an I/O error, and that case is handled like an empty directory.
    if (fileOrDirectory.isFile()) {
      fileOrDirectory.delete();
    } else if (fileOrDirectory.isDirectory()) {
      File[] childFiles = fileOrDirectory.listFiles();
      if (childFiles == null || childFiles.length == 0) {
        fileOrDirectory.delete();
        return;
      }
      for (File child : childFiles) {
        deleteRecursively(child);
      }
      fileOrDirectory.delete();
    }
  }

  public static File renameFile(File src, String newName) {
    // Returns src unchanged for an empty name, a missing file, the same name, an existing target
    // or a failed rename. Only a successful rename returns the new File.
    if (StringUtil.isEmpty(newName)) {
      return src;
    }
    if (!isFileAvailable(src)) {
      return src;
    }
    if (newName.equals(src.getName())) {
      return src;
    }
    File des = new File(src.getParent() + File.separator + newName);
    if (des.exists()) {
      return src;
    }
    return src.renameTo(des) ? des : src;
  }

  public static boolean isFileAvailable(File file) {
    return file != null && file.exists();
  }
}
