/*
 * Defines the channel codes that tag each share target, plus the Share model that carries one
 * share's text, image and link data. The outer class holds only string constants. Share implements
 * ShareInfo by returning its own fields from the getters, so a share screen can read title, body,
 * link, image and type without knowing the model. Share also builds a common query string from the
 * current environment and user id, and turns a packed image-list string into a list.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VmShareList extends BaseVm {

    /**
     * Most codes take the form group_target, with the same target suffixes repeating across
     * groups: wechat, wechatmoment, qq, qzone, erweima and others.
     */
    public static final String CH_QRCODE_H5 = "h5inv_erweima";
    public static final String CH_WX_H5 = "h5inv_wechat";
    public static final String CH_WX_GROUP_H5 = "h5inv_wechatmass";
    public static final String CH_MOMENT_H5 = "h5inv_wechatmoment";
    public static final String CH_QQ_H5 = "h5inv_qq";
    public static final String CH_WX_GCW = "gcw_wechat";// 微信好友
    public static final String CH_MOMENT_GCW = "gcw_moment";// 微信朋友圈
    public static final String CH_QQ_GCW = "gcw_qq";

    public static final String CH_WX_GAME = "928actgame_wechat";// 微信好友
    public static final String CH_MOMENT_GAME1 = "game_moment";// 微信朋友圈
    public static final String CH_QQ_GAME1 = "game_qq";

    public static final String CH_WX_GAME1 = "game_wechat";// 微信好友
    public static final String CH_MOMENT_GAME = "928actgame_wechatmoment";// 微信朋友圈
    public static final String CH_QQ_GAME = "928actgame_qq";
    public static final String CH_QZONE_GAME = "928actgame_qzone";

    public static final String CH_QIANDAO = "qiandao_wechatmoment";// 签到微信朋友圈

    public static final String CHANNEL_BOX_SHARE_WX = "boxshare_wechat";
    public static final String CHANNEL_BOX_SHARE_MOMENT = "boxshare_moment";
    public static final String CHANNEL_BOX_SHARE_QQ = "boxshare_qq";
    public static final String CHANNEL_BOX_SHARE_GROUP = "boxshare_group";

    public static final String CHANNEL_WX_CIRCLE_DAILY = "appshare_wechatmoment";
    // 收益微信朋友圈
    public static final String CHANNEL_INCOME_WX_CIRCLE = "earningshare_wechatmoment";
    //收益微信好友
    public static final String CHANNEL_INCOME_WX = "income_wechat";
    // 大师秀
    public static final String CH_MASTER_SHOW_QQ = "mastershow_qq";
    public static final String CH_MASTER_SHOW_QZONE = "mastershow_qq";
    public static final String CH_MASTER_SHOW_WX = "mastershow_wechat";
    public static final String CH_MASTER_SHOW_WX_CIRCLE = "mastershow_wechatmoment";
    public static final String MA_CHANNEL_QRCODE = "ma_erweima";
    public static final String MA_CHANNEL_QQ = "ma_qq";
    public static final String MA_CHANNEL_WX_CIRCLE = "ma_wechatmoment";
    public static final String MA_CHANNEL_QQZone = "ma_qzone";
    public static final String MA_CHANNEL_SMS = "ma_sms";
    public static final String MA_CHANNEL_WECHAT_MASS = "ma_wechatmass";
    public static final String MA_CHANNEL_WX = "ma_wechat";

    public static final String SHARE_CH_WECHAT = "newsshare_wechat";
    public static final String SHARE_CH_MOMENTS = "newsshare_wechatmoment";
    public static final String SHARE_CH_QQ = "newsshare_qq";
    public static final String SHARE_CH_QZONE = "newsshare_qzone";
    public static final String SHARE_CH_RADAR = "radar_wechat";
    public static final String SHARE_LUCKY_CH_MOMENT = "luckyshare_wechatmoment";
    // 视频分享
    public static final String VIDEO_MOMENT = "videoshare_wechatmoment";
    public static final String VIDEO_QQ = "videoshare_qq";
    public static final String VIDEO_QZONE = "videoshare_qzone";
    public static final String VIDEO_WECHAT = "videoshare_wechat";

    public static final String SHARE_CH_HELP_WECHAT = "help_wechat";
    public static final String SHARE_CH_HELP_QQ = "help_qq";
    // 发红包分享
    public static final String CH_SEND_RED_BAG_WECHAT = "fahb_wechat";
    public static final String CH_SEND_RED_BAG_QQ = "fahb_qq";
    public static final String CH_SEND_RED_BAG_WECHATMOMENT = "fahb_wechatmoment";

    public static final String CH_WX_TEST = "test_wechat";
    public static final String CH_QQ_TEST = "test_qq";
    public static final String CH_MOMENT_TEST = "test_wechatmoment";

    // 二维码
    public static final String CH_ERWEIMA = "game_erweima";

    public static final String CH_CALLBACK_QQ = "callback_qq";
    public static final String CH_CALLBACK_WX = "callback_wechat";
    public static final String CH_CALLBACK_QZONE = "callback_qzone";
    public static final String CH_CALLBACK_WX_CIRCLE = "callback_wechatmoment";

    public static final String CH_KOL_QZONE = "kolshare_qzone";
    public static final String CH_KOL_QQ = "kolshare_qq";
    public static final String CH_KOL_WX = "kolshare_wechat";
    public static final String CH_KOL_WX_CIRCLE = "kolshare_wechatmoment";
    public static final String CH_WECHAT_GROUP_TASK = "ma_wechatgroup";


    //长渠道参数-短渠道参数
    public static final String SHARE_CH_WECHAT_SHORT = "ba";
    public static final String SHARE_CH_MOMENTS_SHORT = "bb";
    public static final String SHARE_CH_QQ_SHORT = "bc";
    public static final String SHARE_CH_QZONE_SHORT = "bd";
    /**
     * The video short codes are not in declaration order: wechat is be and moment is bf.
     */
    public static final String VIDEO_MOMENT_SHORT = "bf";
    public static final String VIDEO_WECHAT_SHORT = "be";
    public static final String VIDEO_QQ_SHORT = "bg";
    public static final String VIDEO_QZONE_SHORT = "bh";


    /**
     * Exposes its public fields through ShareInfo. getShareUrl returns downloadUrl, so the link
     * that is shared is that field rather than a separate url field.
     */
    public static class Share extends BaseVm implements ShareInfo{
        public String ch;
        /**
         * Defaults to a, so a Share built without this value still has a non-null sch.
         */
        public String sch = "a";
        public String type;

        /**
         * The QR code index, height and position are ints and default to 0 when never set.
         */
        public int qrCodeIndex;
        public String eimage;
        public String downloadUrl;
        public int qrCodeHeight;
        public int qrCodeY;
        public int qrCodeX;
        public String body;
        public String title;
        public String imageUrl;
        public String imageListStr;
        public String question;
        public String answer;
        public int apprenticeCount;

        // imageListStr holds several image urls separated by "||"
        @Override
        public List<String> getImageUrls() {
            // Starts as an empty ArrayList, so null or empty input returns an empty list rather
            // than null.
            List<String> imageUrls = new ArrayList<>();
            if (StringUtil.isNotEmpty(imageListStr)) {
                // The split runs only when the separator is present. The pattern escapes each pipe
                // because a bare | means alternation in a regex.
                if (imageListStr.contains("||")) {
                    // Arrays.asList gives a fixed-size list, so on this path callers cannot add or
                    // remove entries; the other paths return a resizable ArrayList. For example,
                    // "a.jpg||b.jpg" gives [a.jpg, b.jpg], and "a.jpg||" gives [a.jpg] because
                    // split drops trailing empty strings. However, "||a.jpg" gives ["", a.jpg].
                    imageUrls = Arrays.asList(imageListStr.split("\\|\\|"));
                } else {
                    imageUrls.add(imageListStr);
                }
            }
            return imageUrls;
        }

        /**
         * Reads the environment code and the current user id on each call, so the result follows
         * the latest login and environment. It does not depend on any Share instance.
         */
        public static String buildCommonParams() {
            return UrlBuilder.ParamBuilder.create()
                    .addParam("env", ServerUrls.getEnvCode())
                    .addParam("coo", App.userId())
                    .build();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getBody() {
            return body;
        }

        @Override
        public String getShareUrl() {
            return downloadUrl;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getEImage() {
            return eimage;
        }

        @Override
        public String getType() {
            return type;
        }
    }

}
