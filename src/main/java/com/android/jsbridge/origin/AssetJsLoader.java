/*
 * Reads a script from the app's assets and runs it in a WebView through a javascript: URL.
 * readAssetScript drops whole-line // comments, joins the remaining lines with no line breaks, and
 * returns null when opening or reading fails; injectJs passes that text straight to loadUrl.
 */
package com.android.jsbridge.origin;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetJsLoader {

    /**
     * 加载js脚本
     *
     * @param view       WebView
     * @param scriptfile js文件路径
     */
    public static void injectJs(WebView view, String scriptfile) {
        // If reading failed, content is null and the loaded URL becomes "javascript:null".
        final String content = readAssetScript(view.getContext(), scriptfile);
        view.loadUrl("javascript:" + content);
    }

    /**
     * 读取assets目录下js脚本
     *
     * @param ctx        Context
     * @param scriptFile js文件路径
     * @return 文件内容
     */
    public static String readAssetScript(Context ctx, String scriptFile) {
        InputStream is = null;
        BufferedReader reader;
        String retVal = null;

        try {
            is = ctx.getAssets().open(scriptFile);

            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line;
            do {
                line = reader.readLine();
                // Lines are joined without a newline, so a whole-line // comment would comment out
                // everything after it; the pattern matches optional leading whitespace then //,
                // e.g. "  // init" is dropped while "var a = 1;" is kept.
                if (line != null && !line.matches("^\\s*\\/\\/.*")) {
                    sb.append(line);
                }
            } while (line != null);

            reader.close();
            is.close();

            retVal = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // Null when the asset cannot be opened or read, since the exception is printed rather than
        // thrown.
        return retVal;
    }

}
