package com.meltezo.xinwenzhuan.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.galriria.base.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownLoadReceiver extends BroadcastReceiver {

    long taskId;
    String apkName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences prefer = context.getSharedPreferences("xw", Context.MODE_PRIVATE);
        taskId = prefer.getLong("taskid", 0);
        apkName = prefer.getString("apkname", "");
        if(taskId ==0 || taskId != completedId || StringUtil.isBlank(apkName))return;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pceggs" + File.separator + apkName;
        File file = new File(path);
        installApk(context, file);

    }

    protected void installApk(Context context, File apk) {
        if (apk.exists()) {
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                File appFile = new File(context.getFilesDir().getPath() + "/downloads");

                if (!appFile.exists()) {
                    appFile.mkdirs();
                }
                String fileName = appFile.getPath() + "/" + apkName;//在后边加上文件名
                copyFile(apk.getPath(), fileName);     //将文件复制到files文件里
                File file = new File(fileName);
                uri = FileProvider.getUriForFile(context, "com.xubai.taojinhao.fileprovider", file);//在AndroidManifest中的android:authorities值
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //Granting Temporary Permissions to a URI
            } else {
                uri = Uri.fromFile(apk);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            context.startActivity(intent);
        }
    }

    /***
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }
}
