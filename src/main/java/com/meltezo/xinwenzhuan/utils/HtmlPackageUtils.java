/*
 * Downloads a zipped HTML package, checks its MD5 against an expected value and, if it matches,
 * unpacks it into a "localhtml" folder under the app's files directory. Pages can then be served
 * from that folder instead of the network. downloadHtmlPackage runs the chain on an IO thread: it
 * streams the body to the zip path through saveStreamAndVerify, which calls unzipFile only after
 * the checksum passes. unzipFile wipes the target folder first and uses isInsideFolder to check
 * each entry's path. findLocalHtml later looks up a path inside the first child of that folder,
 * and the delete helpers clear folders before and after extraction.
 */
package com.meltezo.xinwenzhuan.utils;

import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.remote.api.DownloadApi;
import com.galriria.base.helper.RxSchedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import tinker.coohua.com.tinker.utils.Md5Utils;

public class HtmlPackageUtils {

    /**
     * Fire-and-forget: nothing is returned, and the caller learns of neither success nor failure.
     */
    public static void downloadHtmlPackage(String htmlUrl, final String savePath, final String verifyMd5) {
        // The map step hands the raw body stream to doOnNext, where all the file work happens. The
        // success consumer is empty for that reason.
        ServiceCache.getInstance().getService(DownloadApi.class)
                .download(htmlUrl)
                .map(new Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(ResponseBody responseBody) throws Exception {
                        return responseBody.byteStream();
                    }
                })
                .doOnNext(new Consumer<InputStream>() {
                    @Override
                    public void accept(InputStream inputStream) throws Exception {
                        saveStreamAndVerify(inputStream, savePath, verifyMd5);
                    }
                })
                .subscribeOn(Schedulers.io()).subscribe(new Consumer<InputStream>() {
                    @Override
                    public void accept(InputStream inputStream) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only download errors and unchecked exceptions reach here, because
                        // saveStreamAndVerify catches its own IO exceptions.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Writes the stream to zipFilePath. The zip is kept only if its MD5 equals verifyMd5, and only
     * then is it extracted.
     */
    private static void saveStreamAndVerify(InputStream inputStream, String zipFilePath, String verifyMd5) {
        File file = new File(zipFilePath);
        FileOutputStream fos = null;
        // Any earlier zip at the same path is removed, so a short new download cannot leave old
        // trailing bytes behind.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] b = new byte[1024];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            inputStream.close();
            fos.close();

            // The streams are closed before hashing, so all bytes are on disk when Md5Utils reads
            // the file.
            if (Md5Utils.checkFileMd5(verifyMd5, file)) {
                // The destination is fixed under the app's files directory, and findLocalHtml
                // reads from the same path.
                unzipFile(zipFilePath, App.instance().getFilesDir().getAbsolutePath() + "/localhtml");
            } else {
                // A checksum mismatch deletes the zip and leaves any previously extracted package
                // untouched.
                file.delete();
            }
        } catch (FileNotFoundException e) {
            // On a failed write, the partial zip is removed so a truncated file is never left at
            // the path.
            if (file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            if (file.exists()) {
                file.delete();
            }
        } finally {
            // Runs on every path, including after the close calls in the try block.
            try {
                if (fos != null) {
                    fos.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if every entry was written. On any exception it returns false and empties
     * the output folder.
     */
    public static boolean unzipFile(String zipFileName, String outputFolder) {
        ZipFile zipFile = null;

        // Each opened stream is recorded here, so the finally block can close streams left open
        // when an entry fails midway.
        List<FileOutputStream> outputStreams = new ArrayList<>();
        List<BufferedOutputStream> bufferedOutputStreams = new ArrayList<>();
        List<InputStream> inputStreams = new ArrayList<>();
        List<BufferedInputStream> bufferedInputStreams = new ArrayList<>();

        boolean result = true;
        try {
            File folder = new File(outputFolder);
            // Extraction starts from an empty folder, so files from an older package do not mix
            // with the new one.
            if (folder.exists()) {
                deleteRecursively(outputFolder);
            }
            folder.mkdirs();

            zipFile = new ZipFile(zipFileName);
            File file = new File(zipFileName);
            if (file.exists() || file.length() > 0) {
                String outPathString = new File(outputFolder).getAbsolutePath();
                Enumeration en = zipFile.entries();

                while (en.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) en.nextElement();
                    String temp = zipEntry.getName();

                    // Rejects names that resolve outside the output folder, such as "../x". The
                    // resulting IOException aborts the whole extraction.
                    if (!isInsideFolder(outPathString, outPathString + File.separator + temp)) {
                        throw new IOException("Zip entry outside of output folder: " + temp);
                    }

                    // Directory entries only create the folder; no stream is opened for them.
                    if (zipEntry.isDirectory()) {
                        String outPath = (outPathString + File.separator + temp);
                        File d = new File(outPath);
                        d.mkdirs();
                        continue;
                    }

                    InputStream is = zipFile.getInputStream(zipEntry);
                    inputStreams.add(is);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bufferedInputStreams.add(bis);

                    String outFileString = zipEntry.getName();
                    String path = outPathString + File.separator + outFileString;

                    {
                        // Creates each parent folder one level at a time at every '/'. For
                        // "dist/css/a.css" it makes out/dist, then out/dist/css, so the
                        // FileOutputStream below can open the file.
                        for (int n = 0; n < outFileString.length(); n++) {
                            String temp1 = outFileString.substring(n, n + 1);
                            if (temp1.equalsIgnoreCase("/")) {
                                String newPathString = outPathString + File.separator + outFileString.substring(0, n);
                                File newFile = new File(newPathString);
                                if (!newFile.exists()) {
                                    newFile.mkdir();
                                }
                            }
                        }
                    }

                    FileOutputStream fos = new FileOutputStream(path);
                    outputStreams.add(fos);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    bufferedOutputStreams.add(bos);

                    int oc;

                    // Copies one byte per call; the buffered streams keep this from hitting the
                    // disk for each byte.
                    while ((oc = bis.read()) != -1) {
                        bos.write((byte) oc);
                    }

                    // Closed per entry on success. The finally block closes them again, which is
                    // harmless for these stream types.
                    bos.close();
                    fos.close();
                    is.close();
                    bis.close();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            // Only the contents are removed; the folder created above remains, empty.
            deleteChildren(outputFolder);
        } finally {
            try {
                // Closes the input streams before the output streams. One exception here skips the
                // rest of the loops but not the clear and ZipFile close below.
                for (int i = 0; i < bufferedInputStreams.size(); i++) {
                    bufferedInputStreams.get(i).close();
                }
                for (int i = 0; i < inputStreams.size(); i++) {
                    inputStreams.get(i).close();
                }
                for (int i = 0; i < bufferedOutputStreams.size(); i++) {
                    bufferedOutputStreams.get(i).close();
                }
                for (int i = 0; i < outputStreams.size(); i++) {
                    outputStreams.get(i).close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            outputStreams.clear();
            bufferedOutputStreams.clear();
            inputStreams.clear();
            bufferedInputStreams.clear();

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private static boolean isInsideFolder(String basePath, String targetPath) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String target = new File(targetPath).getCanonicalPath();
        // Compares canonical paths, which resolves ".." and links. The appended separator makes
        // "/a/localhtml2/x" fail the test against base "/a/localhtml".
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 删除某一目录下的所有文件和文件夹,如果需要删掉这个目录，请使用deleteRecursively
     *
     * @param path 目录
     */
    public static boolean deleteChildren(String path) {
        File file = new File(path);
        boolean flag = false;
        if (!file.exists())// 判断是否待删除目录是否存在
            return flag;

        if (!file.isDirectory()) {// 判断是否是目录
            return flag;
        }
        String[] tempList = file.list();// 遍历目录下所有的文件
        // file.list() gives bare names, so each is joined to path with one separator whether or
        // not path already ends with one.
        for (int i = 0; i < tempList.length; i++) {// 循环删除目录下的文件
            if (path.endsWith(File.separator)) {
                file = new File(path + tempList[i]);
            } else {
                file = new File(path + File.separator + tempList[i]);
            }
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                deleteChildren(path + "/" + tempList[i]);// 删除目录下子目录的内容
                deleteRecursively(path + "/" + tempList[i]);// 删除子目录
                // The flag becomes true only when a subdirectory is found. A folder holding only
                // plain files returns false even though they were deleted.
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Deletes the contents, then the folder itself. Exceptions are printed, not rethrown.
     */
    public static void deleteRecursively(String path) {
        try {
            deleteChildren(path);
            final File file = new File(path.toString());
            // File.delete only removes an empty directory, so deleteChildren must run first.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of a file extracted from the package, or null if the folder, its
     * first child or the file is missing.
     */
    public static String findLocalHtml(String htmlUrl) {
        File file = new File(App.instance().getFilesDir() + "/localhtml");
        if (file.exists()) {
            File[] files = file.listFiles();
            // Uses the first listed entry as the package root. The order of listFiles is not
            // specified, so this expects a single top-level folder.
            if (files.length > 0) {
                File f = files[0];
                // htmlUrl is appended as is, so it must start with a separator. For a root
                // "…/localhtml/dist" and "/index.html", the result is
                // "…/localhtml/dist/index.html".
                String localHtml = f.getAbsolutePath() + htmlUrl;
                if (new File(localHtml).exists()) {
                    return localHtml;
                }
            }
        }

        return null;
    }

}
