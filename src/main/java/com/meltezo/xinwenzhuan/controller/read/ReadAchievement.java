/*
 * Shows the owner's reading achievements (avatar, nickname, days, pieces, total reward, books),
 * picks a rank title and slogan from the total reward, and builds a shareable picture. That
 * picture is made by generating a QR code image, drawing it onto a capture of the share card, then
 * drawing a capture of the QR tip layout on top. Save puts the picture in the gallery with a fixed
 * QR target. Each share button first checks that the needed app is installed, then fetches a share
 * config, rebuilds the picture with the returned download URL and hands the saved file to
 * ShareHelper. The time from initView to onDestroy is logged as the page view duration.
 */
package com.meltezo.xinwenzhuan.controller.read;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.QrCodeHelper;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.read.VmReadStats;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.Locale;

@Instrumented
public class ReadAchievement extends BaseFragment implements View.OnClickListener {
    private ReadController readHelper;

    /**
     * Held only in this field and not in the fragment arguments, so initView, which reads it
     * without a null check, needs an instance built through newInstance.
     */
    private VmReadStats stats;

    private TextView titleView;
    /**
     * Card view that is captured as the base bitmap of the shared picture; it must be laid out
     * with a size before capture.
     */
    private View shareImageView;
    private TextView keywordView;
    /**
     * Captured separately and drawn over the card below the QR code.
     */
    private LinearLayout qrTipLayout;
    private String sourcePage;
    /**
     * Set at the end of initView and read in onDestroy to compute how long the page was shown.
     */
    private long startTime;
    private static final String pageName = "老用户分享页";

    /**
     * Fills fields directly instead of a Bundle, so stats and sourcePage are kept only while this
     * instance lives.
     */
    public static ReadAchievement newInstance(VmReadStats stats, String sourcePage) {
        ReadAchievement achievement = new ReadAchievement();
        achievement.stats = stats;
        achievement.sourcePage = sourcePage;
        return achievement;
    }

    @Override
    public int getLayoutId() {
        return R.layout.read_achievement;
    }

    @Override
    public void initView() {

        if (readHelper != null) {
            readHelper.onPause();
        }

        getTitleBar().setTitle("阅读关键词");

        ImageView imageView = findView(R.id.avatar);
        // With no avatar URL the bundled default avatar is loaded, so both paths go through the
        // same circular crop.
        if (StringUtil.isNotEmpty(App.ownerInfo().getAvatarUrl())) {
            GlideLoader.with(this).load(App.ownerInfo().getAvatarUrl()).apply(new RequestOptions().transform(new CircleTransform(360))).into(imageView);
        } else {
            GlideLoader.with(this).load(Integer.valueOf(R.mipmap.default_avatar)).apply(new RequestOptions().transform(new CircleTransform(360))).into(imageView);
        }
        TextView nickNameView = findView(R.id.nickname);
        nickNameView.setText(App.ownerInfo().getDisplayName());

        // The title view uses the support library's title id rather than an app id, so the layout
        // must give that id to the rank title view.
        titleView = findView(android.support.v4.R.id.title);
        keywordView = findView(R.id.keyword);

        TextView dayView = findView(R.id.read_days);
        // %s formats the stat through its string form, so any numeric type prints without a
        // type-specific pattern; e.g. 12 becomes "12天".
        dayView.setText(String.format(Locale.CHINA, "%s天", stats.readDays));

        TextView pieceView = findView(R.id.read_pieces);
        pieceView.setText(String.format(Locale.CHINA, "%s篇", stats.readPieces));

        TextView totalGoldView = findView(R.id.read_total_gold);
        totalGoldView.setText(String.format(Locale.CHINA, "%s金币", stats.readTotalReward));

        TextView booksView = findView(R.id.read_books);
        booksView.setText(String.format(Locale.CHINA, "%s本书", stats.readBooks));

        TextView saveImageView = findView(R.id.save_image);
        saveImageView.setOnClickListener(this);

        qrTipLayout = findView(R.id.read_qr_tip);
        shareImageView = findView(R.id.share_image);

        TextView shareMomentView = findView(R.id.share_moment);
        TextView shareWxGroupView = findView(R.id.share_wx_group);
        TextView shareWxView = findView(R.id.share_wx);
        TextView shareQqView = findView(R.id.share_qq);

        shareMomentView.setOnClickListener(this);
        shareWxGroupView.setOnClickListener(this);
        shareWxView.setOnClickListener(this);
        shareQqView.setOnClickListener(this);

        // Must run after titleView and keywordView are found, since it writes to both.
        updateTitle();
        startTime = System.currentTimeMillis();
    }

    /**
     * Each tier's upper bound is exclusive, so exactly 100000 falls into the second tier. For
     * example, 120000 gives 举人, and any value of 1000000 or more gives 状元.
     */
    private void updateTitle() {
        if (stats.readTotalReward < 100000) {
            titleView.setText("秀才");
            keywordView.setText("秀才不出门，尽知天下事");
        } else if (stats.readTotalReward < 150000) {
            titleView.setText("举人");
            keywordView.setText("天下奇闻，尽在掌控之中");
        } else if (stats.readTotalReward < 350000) {
            titleView.setText("贡士");
            keywordView.setText("满腹经纶，博古通今");
        } else if (stats.readTotalReward < 600000) {
            titleView.setText("探花");
            keywordView.setText("足智多谋，才华横溢");
        } else if (stats.readTotalReward < 1000000) {
            titleView.setText("榜眼");
            keywordView.setText("关键时刻总能运筹帷幄，方寸不乱");
        } else {
            titleView.setText("状元");
            keywordView.setText("文能提笔安天下，武能上马定乾坤");
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View view) {
        // Enter and end calls wrap every click, including ones that only show a toast.
        CrashTrail.getInstance().onClickEventEnter(view, ReadAchievement.class);
        switch (view.getId()) {
            case R.id.share_wx_group:
                // When the app is missing, only a toast is shown: no share config request is sent
                // and no event is logged.
                if (AppUtils.isWeChatInstalled()) {
                    share("game_wechat", "ne_ansgamewechat");
                    EventLogger.logShareWeChatGroup("阅读关键词", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.share_wx:
                if (AppUtils.isWeChatInstalled()) {
                    share("game_wechat", "ne_ansgamewechat");
                    EventLogger.logShareWeChat("阅读关键词", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.share_moment:
                if (AppUtils.isWeChatInstalled()) {
                    share("game_moment", "ne_ansgamewechat");
                    EventLogger.logShareMoments("阅读关键词", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.share_qq:
                if (AppUtils.isQqInstalled()) {
                    share("game_qq", "ne_ansgameother");
                    EventLogger.logShareQQ("阅读关键词", "分享");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
            case R.id.save_image:
                // Builds the picture with a fixed QR target: 90dp code placed at (165dp, 360dp).
                // The timestamp keeps file names unique across saves, and a null return from the
                // gallery save is treated as failure.
                if (BitmapUtils.saveBitmapToGallery(composeShareImage("http://a5.app.qq.com/o/simple.jsp?pkgname=com.meltezo.xinwenzhuan&ckey=YOUR_CKEY", ViewUtils.dpToPx(90), ViewUtils.dpToPx(165), ViewUtils.dpToPx(360)), "taoxinwen", "share_img" + System.currentTimeMillis() + ".jpg") != null) {
                    ToastUtils.showShort("保存成功");
                } else {
                    ToastUtils.showShort("保存失败");
                }
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, ReadAchievement.class);
    }

    /**
     * Order matters. The card is captured before the QR code is drawn on it, and the tip layout is
     * drawn last so it sits over the combined image. qrSize is used for both width and height of
     * the code.
     */
    private Bitmap composeShareImage(String qrUrl, int qrSize, int x, int y) {
        String location = QrCodeHelper.createQrCodeImage(qrUrl, qrSize, qrSize);

        Bitmap qrCodeBitmap = BitmapFactoryInstrumentation.decodeFile(location);
        // Captures the view as currently rendered, so the stat texts and title set in initView
        // appear in the picture.
        Bitmap bitmap1 = ImageLoader.captureView(shareImageView);
        shareImageView.requestLayout();

        // 将二维码和二维码提示叠加到分享图上
        Bitmap bitmap2 = BitmapUtils.overlayBitmap(bitmap1, qrCodeBitmap, x, y);
        Bitmap bitmap3 = ImageLoader.captureView(qrTipLayout);

        // The tip overlay sits at a fixed 20dp by 380dp offset, independent of the x and y passed
        // for the QR code.
        return BitmapUtils.overlayBitmap(bitmap2, bitmap3, ViewUtils.dpToPx(20), ViewUtils.dpToPx(380));
    }

    /**
     * type is final because the anonymous subscriber reads it after the response arrives. It
     * selects both the config requested and the share route taken.
     */
    private void share(final String type, String pageSign) {
        ShareService.getInstance().getShareConfig(type, pageSign, VmShareList.Share.buildCommonParams())
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object data) {
                        handleShare((VmShareList.Share) data);
                    }

                    public void handleShare(VmShareList.Share share) {
                        // The QR code in a shared picture points at the server-provided
                        // downloadUrl, not the fixed link used when saving. The geometry matches
                        // the save path so both pictures look the same.
                        File file = ShareHelper.saveSharePicture(composeShareImage(share.downloadUrl, ViewUtils.dpToPx(90), ViewUtils.dpToPx(165), ViewUtils.dpToPx(360)), 0);
                        switch (type) {
                            case "game_wechat":
                                // 分享给微信好友或群
                                ShareHelper.shareFileToMoment(ReadAchievement.this, file);
                                break;
                            case "game_moment":
                                // 分享到朋友圈
                                ShareHelper.shareImageWithText(ReadAchievement.this, "", file);
                                break;
                            case "game_qq":
                                // 分享到QQ
                                ShareHelper.shareFileDefault(ReadAchievement.this, file);
                                break;
                            // An unknown type still composes and saves the file but shares
                            // nothing.
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs the elapsed time since initView together with the page that opened this one.
        EventLogger.logPageViewWithTime(pageName, sourcePage, System.currentTimeMillis() - startTime);
    }
}
