package com.meltezo.xinwenzhuan.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.meltezo.xinwenzhuan.application.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The system clipboard: copying texts (an invite code, a share text) and reading back an invite
 * code that a shared text carried, e.g. "还在用头条？...填我的邀请码 12345" gives "12345".
 */
public class ClipboardHelper {

    private static final Pattern INVITE_CODE = Pattern.compile("邀请码[:：]?\\s*(\\d+)");

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * The digits after "邀请码" in the clipboard's text, or "" when there are none.
     */
    public static String extractInviteCode() {
        ClipboardManager clipboard = (ClipboardManager) App.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        if (text == null) {
            return "";
        }
        Matcher matcher = INVITE_CODE.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
