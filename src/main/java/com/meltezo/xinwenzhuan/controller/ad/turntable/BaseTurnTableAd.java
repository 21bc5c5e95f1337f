/*
 * Hosts one turntable ad slot as a fragment. The static factory picks a concrete subclass from the
 * ad info's type code and hands it the primary info, the backup info and the parent ad. In
 * initView the shared views are bound, a six-second countdown is prepared, touch coordinates start
 * being captured on the container, and the subclass's loadAd runs with a position id. Subclasses
 * call showAd once content is ready, which starts the countdown, notifies the listener and routes
 * container clicks to handleAdClick with the recorded points. On failure they call showBackupAd,
 * which renders the server-supplied fallback or closes the slot, and reporting helpers log events
 * under the bigwheel page.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.ad.ADMiniProgram;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmTurntableAd;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.Locale;

@Instrumented
public abstract class BaseTurnTableAd extends BaseFragment implements View.OnClickListener {

    protected ImageView imageView;

    protected ImageView logo;

    protected TextView longDesc, shortDesc;

    protected View container;

    protected TextView actionButton;

    private TextView countDownText;

    protected ImageView adLogo;

    private ImageView closeButton;

    protected VmTurntableAd.TurntableAdInfo adInfo, backupAdInfo;

    private VmTurntableAd turntableAd;

    /**
     * Positions from the latest down and up touches, view-relative and raw screen coordinates; the
     * same four objects are mutated in place and passed to click handlers in the order down, up,
     * downRaw, upRaw.
     */
    private Point downPoint, upPoint, downRawPoint, upRawPoint;

    /**
     * Created in initView and nulled in onDestroy, so it exists only between those two calls.
     */
    private CountDownTimer countDownTimer;

    /**
     * Called with no arguments every time showAd runs, including when the backup ad is shown.
     */
    private ActionCallback listener;

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * When adInfo is null the backup is used in its place, then the chosen info's type selects the
     * subclass; an unmapped type returns null. Fields are set directly on the new instance, so
     * they are in place before initView reads adInfo. Example: adInfo null and backup.type 3 gives
     * a TurnTableAdDefault whose adInfo and backupAdInfo are both the backup.
     */
    public static BaseTurnTableAd create(VmTurntableAd ad, VmTurntableAd.TurntableAdInfo adInfo, VmTurntableAd.TurntableAdInfo backup) {
        adInfo = adInfo == null ? backup : adInfo;
        BaseTurnTableAd adView = null;
        switch (adInfo.type) {
            //优量汇
            case 1:
                adView = new TurnTableAdGdt();
                break;
            //百度
            case 2:
                adView = new TurnTableAdBd();
                break;
            //默认
            case 3:
                adView = new TurnTableAdDefault();
                break;
            //聚合
            case 6:
                adView = new TurnTableAdApi();
                break;
            //头条
            case 18:
                adView = new TurnTableAdTt();
                break;
            //火炬
            case 20:
                adView = new TurnTableAdTorch();
                break;
        }
        if (adView != null) {
            adView.adInfo = adInfo;
            adView.backupAdInfo = backup;
            adView.turntableAd = ad;
        }
        return adView;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the back key does not dismiss the slot.
        return true;
    }

    public BaseTurnTableAd() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.turntable_ad;
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void initView() {
        // The points are created before the touch listener is attached and then updated in place,
        // so arrays built from them always carry the latest touch.
        upPoint = new Point();
        downPoint = new Point();
        downRawPoint = new Point();
        upRawPoint = new Point();

        imageView = (ImageView) findView(com.meltezo.player.R.id.image);
        logo = (ImageView) findView(R.id.logo);
        longDesc = (TextView) findView(R.id.long_desc);
        shortDesc = (TextView) findView(R.id.short_desc);
        container = findView(R.id.turntable_ad_container);

        actionButton = (TextView) findView(R.id.action);
        countDownText = (TextView) findView(R.id.count_down);

        adLogo = (ImageView) findView(R.id.ad_logo);
        closeButton = (ImageView) findView(R.id.close);
        // The close button is shown by the countdown's onFinish.
        closeButton.setOnClickListener(this);
        // Six-second countdown ticking once per second; startCountDown starts it when showAd runs,
        // so the delay is counted from display, not from creation.
        countDownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(String.format(Locale.CHINA, "", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When time runs out, the countdown text is hidden and the close button is shown.
                ViewUtils.hide(countDownText);
                ViewUtils.show(closeButton);
            }
        };

        // Returning true consumes every event, so the container gets clicks only through the
        // performClick call made on ACTION_UP, after the up coordinates are stored.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint.x = (int) event.getX();
                    downPoint.y = (int) event.getY();
                    downRawPoint.x = (int) event.getRawX();
                    downRawPoint.y = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint.x = (int) event.getX();
                    upPoint.y = (int) event.getY();
                    upRawPoint.x = (int) event.getRawX();
                    upRawPoint.y = (int) event.getRawY();
                    v.performClick();
                }
                return true;
            }
        });

        // Type 6 looks up by the info's own id; every other type reads the position id from ext,
        // so ext must be non-null for those types.
        String posId = adInfo.type == 6 ? adInfo.id : adInfo.ext.posId;
        loadAd(posId);
    }

    /**
     * Implementations end in showAd on success or showBackupAd on failure; the base class shows
     * nothing on its own.
     */
    protected abstract void loadAd(String posId);

    /**
     * Base version does nothing; subclasses override it to forward or open the click for their
     * source.
     */
    protected void handleAdClick(BaseActivity activity, Point[] points) {
    }

    /**
     * Subclasses call this once ad content is available. The container click listener set here
     * replaces any earlier one, and showBackupAd replaces it again right after calling this.
     */
    protected void showAd(String imgUrl, String logoUrl, String longDescText, String shortDescText, boolean isDownload) {
        startCountDown();
        if (listener != null) {
            listener.call();
        }
        ImageLoader.loadFragmentImage(this, imgUrl, imageView, false);
        if (StringUtil.isNotEmpty(logoUrl)) {
            ImageLoader.loadFragmentImage(this, logoUrl, logo, false);
            ViewUtils.show(logo);
        } else {
            ViewUtils.show(new View[]{logo});
        }

        longDesc.setText(longDescText);
        shortDesc.setText(shortDescText);

        if (isDownload) {
            actionButton.setText("");
        } else {
            actionButton.setText("");
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BaseTurnTableAd.class);
                handleAdClick(getHostActivity(), new Point[]{downPoint, upPoint, downRawPoint, upRawPoint});
                CrashTrail.getInstance().onClickEventEnd(v, BaseTurnTableAd.class);
            }
        });
        // Overrides in subclasses call super first and then set their own badge, which replaces
        // this default.
        adLogo.setImageResource(R.mipmap.ad_icon_new);
    }

    /**
     * Without a backup or its ext, a toast is shown and the slot closes. Otherwise the first
     * backup image is shown with no logo and without the download label, exposure is logged, and a
     * backup-specific click handler is installed.
     */
    protected void showBackupAd() {
        if (backupAdInfo == null || backupAdInfo.ext == null) {
            ToastUtils.showShort("");
            close();
        } else {
            // ext.imgUrl must hold at least one entry.
            showAd(backupAdInfo.ext.imgUrl.get(0), "", backupAdInfo.ext.title, backupAdInfo.ext.content, false);
            adLogo.setImageResource(R.mipmap.ad_icon_new);
            EventLogger.logAdReason("exposure", backupAdInfo.id, "bigwheel", "2-3", "");

            // This replaces the listener that showAd just set, so backup clicks do not reach the
            // subclass's handleAdClick.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, BaseTurnTableAd.class);
                    // 深链未打开时再按小程序或网页广告处理
                    if (backupAdInfo.ext == null || !StringUtil.isNotEmpty(backupAdInfo.ext.deeplinkUrl)
                            || !"0".equals(backupAdInfo.ext.deeplinkOpenType)
                            || !PackageHelper.openUrlInPackage(backupAdInfo.ext.deeplinkPkgName, backupAdInfo.ext.deeplinkUrl)) {
                        // Reached when there is no deep link, the open type is not "0", or opening
                        // in the package failed. Because of short-circuiting, openUrlInPackage
                        // runs only when the earlier checks pass.
                        if (backupAdInfo.isMiniProgram()) {//小程序广告
                            if (backupAdInfo.ext.isMiniOpenStyleOne()) {
                                MiniProgramLauncher.getInstance().launch(backupAdInfo.ext.miniProgramWxId, backupAdInfo.ext.miniProgramId, backupAdInfo.ext.miniProgramPath);
                                // The type report is sent only when remain is false.
                                if (!backupAdInfo.remain) {
                                    AdApi.getInstance().reportAdType(backupAdInfo.id, 0);
                                }
                            } else {
                                open(ADMiniProgram.fromTurntableAd(backupAdInfo, "turntable"));
                            }
                        } else {//网页广告
                            open(BrowserAD.fromAdInfo(backupAdInfo, actionButton,
                                    new Point[]{downPoint, upPoint, downRawPoint, upRawPoint})
                            );
                        }
                    }
                    // The click is logged whether the deep link opened or a fallback was used.
                    EventLogger.logAdReason("click", backupAdInfo.id, "bigwheel", "2-3", "");
                    CrashTrail.getInstance().onClickEventEnd(v, BaseTurnTableAd.class);
                }
            });
        }
    }

    private void startCountDown() {
        ViewUtils.show(countDownText);
        countDownTimer.start();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a second onDestroy; cancelling stops onFinish from touching views
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, BaseTurnTableAd.class);
        switch (view.getId()) {
            case R.id.close:
                close();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, BaseTurnTableAd.class);
    }

    /**
     * Actions other than exposure also go to the landing tracker with the label as extra; every
     * action is logged with a source tag derived from adInfo.type. Needs adInfo, which the shown
     * code sets only in create.
     */
    public void reportEvent(String action, String label) {
        if (!StringUtil.isEqual(action, "exposure")) {
            LandingTracker.create("").setSource("").setAction(action).setAdId(adInfo.id).setPosition(0)
                    .setPage("bigwheel").setExtra(label).build().send();
        }
        String source = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);
        EventLogger.logAd(action, adInfo.id, 0, "bigwheel", label, source, false);
    }

    /**
     * Same split as reportEvent, but logs the full record with no label and with appAd passed as 1
     * or 0 in the last argument.
     */
    public void reportEventFlagged(String action, boolean appAd) {
        if (!StringUtil.isEqual(action, "exposure")) {
            LandingTracker.create("").setSource("").setAction(action).setAdId(adInfo.id).setPosition(0)
                    .setPage("bigwheel").setExtra("").build().send();
        }
        String source = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);
        EventLogger.logAdFull(action, adInfo.id, 0, "bigwheel", "", source, 0, false, false, 0, appAd ? 1 : 0);
    }
}
