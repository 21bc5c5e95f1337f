/*
 * Builds the signed or encrypted strings the app attaches to server requests. Many methods join
 * fields with '_' in a fixed order and take a hex digest of the join, then either return the
 * digest or append it to the joined text and encrypt the result through encryptBase64. The device
 * and owner signatures instead join with '^' and encrypt with ByteKeyCipher under the key from
 * getKeyBytes. Two methods sort their values before hashing with SignHash, and the share URL
 * helper only Base64-encodes a query string.
 */
package com.meltezo.xinwenzhuan.helper;

import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.meltezo.lib_tongdun.TongdunAgent;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.NetworkStatus;
import com.galriria.base.helper.Pref;
import com.galriria.base.remote.crypto.ByteKeyCipher;
import com.galriria.base.remote.crypto.DigestUtil;
import com.galriria.base.remote.crypto.HexCodec;
import com.galriria.base.remote.crypto.SignHash;
import com.galriria.base.remote.crypto.StringKeyCipher;

import java.util.ArrayList;
import java.util.Collections;

public class RequestSigner {
    public static String signature;

    public static String buildNetworkSign(int strategy) {
        // Without current network info the method returns an empty string instead of a signature.
        NetworkInfo info = NetworkStatus.snapshot(App.instance()).getNetworkInfo();
        if (info == null) return "";

        StringBuilder sb = new StringBuilder();
        // getExtraInfo may be null, in which case StringBuilder appends the text null, e.g.
        // WIFI_null.
        sb.append(info.getTypeName()).append("_").append(info.getExtraInfo());
        String netType = sb.toString();
        byte[] plainBytes;
        sb = new StringBuilder();
        long timeinterval = Pref.getLong("serverTimeInterval", new long[0]);
        // Subtracts a stored offset read from Pref and converts to whole seconds, e.g. 10,500 ms
        // minus a 3,000 ms offset gives 7.
        long timestamp = (System.currentTimeMillis() - timeinterval)/ 1000L;
        // Twelve '^'-separated fields follow in a fixed order, ending with 1 or 0 for an Intel or
        // AMD CPU and no trailing separator.
        sb.append(ChannelConstants.appId).append("^");
        sb.append(timestamp).append("^");
        sb.append(App.userId()).append("^");
        sb.append(ChannelConstants.channel).append("^");
        sb.append(ChannelConstants.appVersion).append("^");
        sb.append(App.mobile()).append("^");
        sb.append(AppUtils.getDeviceModel()).append('^');
        sb.append(ChannelConstants.osVersion).append("^");
        sb.append(ChannelConstants.manufacturer).append("^");
        sb.append(Build.SERIAL).append("^");
        sb.append(netType).append("^");
        sb.append(AppUtils.isIntelOrAmdCpu() ? 1 : 0);

        plainBytes = ByteKeyCipher.encrypt(sb.toString().getBytes(), getKeyBytes());
        // The strategy number stays in plain text before a comma, e.g. strategy 2 gives 2,
        // followed by the Base64 of the encrypted bytes.
        return String.valueOf(strategy) + "," + new String(Base64.encode(plainBytes, Base64.NO_WRAP | Base64
                .URL_SAFE));
    }

    private static byte[] getKeyBytes() {
        byte[] keyBytes;
        keyBytes = "".getBytes();
        // The key is decoded from a URL-safe Base64 literal on each call rather than kept.
        keyBytes = Base64.decode(keyBytes, Base64.URL_SAFE);
        return keyBytes;
    }

    public static String buildOwnerSign() {
        byte[] plainBytes;
        StringBuilder sb = new StringBuilder();
        // Stays null if any step throws, such as reading owner info, so callers receive null
        // instead of a signature.
        String result = null;
        try {
            sb.append(ChannelConstants.appId).append("^");
            sb.append(App.ownerInfo().getOwnerId()).append("^");
            sb.append(App.ownerInfo().getOwnerKey());

            plainBytes = ByteKeyCipher.encrypt(sb.toString().getBytes(), getKeyBytes());
            result = new String(Base64.encode(plainBytes, Base64.NO_WRAP | Base64
                    .URL_SAFE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String signUserAndKey(String key, int val) {
        // Starting with an empty string makes the whole expression string concatenation; e.g. user
        // 42, key k and val 3 hash the text 42_k_3.
        return new String(HexCodec.encode(DigestUtil.digest("" + App.userId() + "_" +
                key + "_" + val), false));
    }

    public static String signUserId(int val) {
        return new String(HexCodec.encode(DigestUtil.digest("" + App.userId() + "_" +
                val), false));
    }

    public static String signFields(String key, String orderNum, int taskId, int val) {
        StringBuilder signBuilder = new StringBuilder();
        // The text begins with an underscore because the empty prefix is followed by one, e.g.
        // _42_k_A1_7_3.
        signBuilder.append("")
                .append("_").append(App.userId())
                .append("_").append(key)
                .append("_").append(orderNum)
                .append("_").append(taskId)
                .append("_").append(val);
        return new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
    }

    public static String signUserTime(long secondTime) {
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append("")
                .append("_").append(App.userId())
                .append("_").append(secondTime);
        return new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
    }

    public static String signPair(String key, String orderNum) {
        StringBuilder signBuilder = new StringBuilder();
        // Here the order number comes before the key and no user id is included, e.g. _A1_k.
        signBuilder.append("")
                .append("_").append(orderNum)
                .append("_").append(key);
        return new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
    }

    public static String signTimedGift(long time, int type, int subtype, int pos, int credit) {
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(time)
                .append("_").append(type)
                .append("_").append(subtype)
                .append("_").append(pos)
                .append("_").append(credit);
        // The digest is appended to the same joined text before encryption, e.g. 100_1_2_0_50
        // becomes 100_1_2_0_50_ plus the hex digest.
        String sign = new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
        signBuilder.append("_").append(sign);
        return encryptBase64(signBuilder.toString());
    }

    public static String signGift(VmAdInfo.Gift gift) {
        // Uses the device clock in seconds with no offset, unlike buildNetworkSign.
        return signGiftValues(System.currentTimeMillis() / 1000L, gift.type, gift.subtype, gift.pos, gift.credit);
    }

    public static String signGiftAtTime(long time, @NonNull VmAdInfo.Gift gift) {
        return signGiftValues(time, gift.type, gift.subtype, gift.pos, gift.credit);
    }

    public static String signGiftWithPos(VmAdInfo.Gift gift, int pos) {
        // Same as signGift except that the given pos replaces gift.pos in the signed text.
        return signGiftValues(System.currentTimeMillis() / 1000L, gift.type, gift.subtype, pos, gift.credit);
    }

    public static String signGiftAtTimeWithPos(long time, @NonNull VmAdInfo.Gift gift, int pos) {
        return signGiftValues(time, gift.type, gift.subtype, pos, gift.credit);
    }

    public static String signGiftValues(long time, int type, int subtype, int pos, int credit) {
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(time)
                .append("_").append(type)
                .append("_").append(subtype)
                .append("_").append(pos)
                .append("_").append(credit);
        String sign = new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
        signBuilder.append("_").append(sign);
        return encryptBase64(signBuilder.toString());
    }

    public static String signNow(String key) {
        return signStringAtTime(System.currentTimeMillis() / 1000L, key);
    }

    public static String signStringAtTime(long time, String key) {
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(time)
                .append("_").append(key);
        String sign = new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
        signBuilder.append("_").append(sign);
        return encryptBase64(signBuilder.toString());
    }

    public static String signCreditKey(VmRedbagFind.CreditKey key) {
        return signCreditKeyAtTime(System.currentTimeMillis() / 1000L, key.creditKey);
    }

    public static String signCreditKeyAtTime(long time, String key) {
        // Same format and steps as signStringAtTime, so equal inputs give equal output.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(time)
                .append("_").append(key);
        String sign = new String(HexCodec.encode(DigestUtil.digest(signBuilder.toString()), false));
        signBuilder.append("_").append(sign);
        return encryptBase64(signBuilder.toString());
    }

    public static String getTongdunSign(String bizKey) {
        if (StringUtil.isNotEmpty(bizKey)) {
            StringBuilder signBuilder = new StringBuilder();
            // The separator is %$% followed by _, e.g. black box BB and key pay give BB%$%_pay
            // before encryption.
            signBuilder.append(TongdunAgent.getBlackBox(App.instance())).append("%$%").append("_").append(bizKey).append("");

            return encryptBase64(signBuilder.toString());
        }
        // Without a business key the black box is returned as is, not encrypted.
        return TongdunAgent.getBlackBox(App.instance());
    }

    public static String signSortedValues(long time, int val) {
        ArrayList<String> ls = new ArrayList<>();
        ls.add("");
        ls.add(String.valueOf(time));
        ls.add(String.valueOf(val));
        // Sorting is by string order, so argument positions don't matter but numbers compare as
        // text, e.g. time 1700 and val 25 join to 170025.
        Collections.sort(ls);
        StringBuilder signValues = new StringBuilder();
        for (String s : ls) {
            signValues.append(s);
        }
        return SignHash.hash(signValues.toString());
    }

    public static String signSortedParams(long time, int val, String imei, String deviceId, String hash) {
        ArrayList<String> ls = new ArrayList<>();
        ls.add("");
        ls.add(String.valueOf(time));
        ls.add(String.valueOf(val));
        // IMEI and device id join only when non-empty, so missing values drop out instead of
        // adding entries.
        if (StringUtil.isNotEmpty(imei)) {
            ls.add(imei);
        }
        if (StringUtil.isNotEmpty(deviceId)) {
            ls.add(deviceId);
        }
        ls.add(hash);
        Collections.sort(ls);
        StringBuilder signValues = new StringBuilder();
        for (String s : ls) {
            signValues.append(s);
        }
        return SignHash.hash(signValues.toString());
    }

    public static String encryptBase64(String source) {
        try {
            // A cipher failure is printed and yields null, which the callers in this class return
            // unchanged.
            byte[] bytes = StringKeyCipher.encrypt(source.getBytes(), "");
            return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给地址追加xwzParams参数
     *
     * @param urlStr 原地址
     * @return 修改后的地址
     */
    public static String buildShareUrl(String urlStr, String activityParam, boolean isInvite, boolean fromFeed,
                                       boolean withRedEnvelope) {
        // activityParam follows the user id with no separator, so it needs its own leading &; e.g.
        // user 42, &a=1, invite, task list, envelope gives
        // userId=42&a=1&nativeName=taoxinwen&ch=txw_share&nativeSource=taskList&redEnvelope=1.
        String raw = "userId=" + App.userId() +
                "" + activityParam +
                "&nativeName=taoxinwen" +
                "&ch=" + (isInvite ? "txw_share" : "") +
                "&nativeSource=" + (fromFeed ? "feed" : "taskList") +
                "&redEnvelope=" + (withRedEnvelope ? "1" : "0");

        // URL-safe Base64 without wrapping keeps the value free of + and / and line breaks inside
        // a query parameter.
        String encode = Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

        return UrlBuilder.of(urlStr)
                .appendParam("xwzParams", encode)
                .getUrl();
    }
}
