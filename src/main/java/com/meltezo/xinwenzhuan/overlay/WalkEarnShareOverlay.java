/*
 * Builds and shows a share overlay for the walking-earnings screen, which previews and shares a
 * generated poster image. The constructor reads the cached cash value and builds the overlay. When
 * the overlay's content view is created, it fetches a share config and renders a poster preview
 * into its image view. Each button tap checks for WeChat, fetches the config for its event, stores
 * it in the shared share field, then composes the poster from the downloaded background and the
 * owner's avatar before passing the saved picture to ShareHelper. Poster building reads share, so
 * a config response must arrive first; release() tears everything down.
 */
package com.meltezo.xinwenzhuan.overlay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.model.WalkEarnData;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * 走路赚钱的转转分享浮层
 * */
@Instrumented
public class WalkEarnShareOverlay implements View.OnClickListener{
    /**
     * Created once by buildOverlay() in the constructor, shown by show(), and dismissed and
     * cleared by release(), after which show() does nothing.
     */
    private Overlay overlay;
    /**
     * Host used for Glide, sharing and liveness checks; release() nulls it so later poster
     * composition fails the isAlive check.
     */
    private BaseFragment fragment;
    private String cashText = "0";
    /**
     * Passed unchanged to Overlay.create, so it selects which overlay is built.
     */
    private final int type;

    private WalkEarnData walkEarnData;
    private CompositeDisposable subscriptions;

    /**
     * Set only by the config responses in requestShare and requestShareThen. buildPosterObservable
     * and composePoster read its image, QR position and URL, so they must run after a response has
     * arrived. Each new response replaces the previous config.
     */
    private VmShareList.Share share;

    private String amountText;

    /**
     * The cash label comes from the preference key "lastCash_" plus the user id, with "元"
     * appended. A stored "3.50" becomes "3.50元", and a missing value becomes "0.00元". The amount
     * is kept as decimal text, so 1200 becomes "1200".
     */
    public WalkEarnShareOverlay(BaseFragment fragment, int type, WalkEarnData data, int amount) {
        this.fragment = fragment;
        this.type = type;
        this.walkEarnData = data;
        this.cashText = Pref.getString("lastCash_" + App.userId(), "0.00") + "元";
        this.amountText = "" + amount;

        subscriptions = new CompositeDisposable();
        buildOverlay();
    }

    @Override
    public void onClick(View view) {
        // The CrashTrail enter and end calls bracket the whole handler so the click is recorded
        // even when nothing is shared.
        CrashTrail.getInstance().onClickEventEnter(view, WalkEarnShareOverlay.class);
        // Both buttons send the same card type; only the event name differs, and requestShare uses
        // that name to pick the share path. Clicks on any other view id do nothing.
        switch (view.getId()) {
            case R.id.overlay_walk_share_wx:
                if (AppUtils.isWeChatInstalled()) {
                    requestShare("mastershow_wechat", "ne_masterwechat");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_walk_share_wx_moment:
                if (AppUtils.isWeChatInstalled()) {
                    requestShare("mastershow_wechatmoment", "ne_masterwechat");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, WalkEarnShareOverlay.class);
    }

    private void buildOverlay() {
        // The content view exists only inside this callback, so listeners and the preview request
        // are set up here rather than in the constructor.
        overlay = Overlay.create(type).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(Overlay dlg, View contentView) {
                TextView wxBtn = (TextView) contentView.findViewById(R.id.overlay_walk_share_wx);
                if (wxBtn != null) {
                    wxBtn.setOnClickListener(WalkEarnShareOverlay.this);
                }
                TextView wxMomentBtn = (TextView) contentView.findViewById(R.id.overlay_walk_share_wx_moment);
                if (wxMomentBtn != null) {
                    wxMomentBtn.setOnClickListener(WalkEarnShareOverlay.this);
                }

                final ImageView imgView = (ImageView) contentView.findViewById(R.id.image);

                // The preview always uses the "mastershow_wechat" config. Building the poster
                // inside the callback guarantees share is set before buildPosterObservable reads
                // it.
                requestShareThen("mastershow_wechat", "ne_masterwechat", new ActionCallback() {
                    @Override
                    public void call() {
                        addSubscription(buildPosterObservable().subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                if (bitmap == null) {
                                    ToastUtils.showShort("分享失败");
                                } else {
                                    // The composed poster is loaded through Glide with a
                                    // CircleTransform built with 12, rather than being set
                                    // directly on the ImageView.
                                    GlideLoader.with(fragment).load(bitmap).apply(
                                            new com.bumptech.glide.request.RequestOptions().transform(new CircleTransform(12)))
                                            .into(imgView);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.error(throwable);
                            }
                        }));

                    }
                });
            }
        });
    }

    public WalkEarnShareOverlay show() {
        // Shows only while the fragment's activity exists and is not finishing, which avoids
        // attaching to a dying window. It returns this so the call can be chained after the
        // constructor.
        if (overlay != null && fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            overlay.show(fragment.getHostActivity());
        }
        return this;
    }

    //分享到朋友圈
    private void shareToMoments() {
        // Saves the poster through ShareHelper.saveSharePicture with 0, then shares it as an image
        // with a title built from the current share config.
        addSubscription(
                buildPosterObservable()
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                if (bitmap == null) {
                                    ToastUtils.showShort("分享失败");
                                } else {
                                    ShareHelper.shareImageWithText(fragment, ShareHelper.buildShareTitle(share), ShareHelper
                                            .saveSharePicture(bitmap, 0));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.error(throwable);
                            }
                        })
        );
    }

    //分享到微信
    private void shareToWechat() {
        // Saves the poster the same way but passes it to ShareHelper.shareFileToMoment, with no
        // title.
        addSubscription(
                buildPosterObservable().subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap == null) {
                            ToastUtils.showShort("分享失败");
                        } else {
                            ShareHelper.shareFileToMoment(fragment, ShareHelper.saveSharePicture(bitmap, 0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.error(throwable);
                    }
                })
        );
    }

    private Observable<Bitmap> buildPosterObservable() {
        // zip waits for both the background download and the avatar, then emits a single pair. If
        // either source fails, the whole stream errors and only the error consumer runs.
        return Observable.zip(
                ImageLoader.requestBitmap(App.instance(), share.imageListStr), loadAvatarObservable(),
                new BiFunction<Bitmap, Bitmap, GoodsShareOverlay.BitmapPair>() {
                    @Override
                    public GoodsShareOverlay.BitmapPair apply(Bitmap bitmap, Bitmap bitmap2) {
                        GoodsShareOverlay.BitmapPair posterBitmaps = new GoodsShareOverlay.BitmapPair();
                        posterBitmaps.first = bitmap;
                        posterBitmaps.second = bitmap2;
                        return posterBitmaps;
                    }
                }).observeOn(RxSchedulers.mainThread()).map(new Function<GoodsShareOverlay.BitmapPair, Bitmap>() {
            @Override
            public Bitmap apply(GoodsShareOverlay.BitmapPair bitmaps) throws Exception {
                return composePoster(bitmaps.first, bitmaps.second);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Bitmap> loadAvatarObservable() {
        // With no avatar URL, the bundled default avatar is decoded synchronously, so the zip
        // always gets a second bitmap source.
        return StringUtil.isNotEmpty(App.ownerInfo().getAvatarUrl()) ?
                ImageLoader.requestAvatarBitmap(App.instance(), App.ownerInfo().getAvatarUrl()) :
                Observable.just(BitmapFactoryInstrumentation.decodeResource(App.instance().getResources(), R.mipmap.default_avatar));
    }

    private void requestShare(String eventName, String cardtpe) {
        // The subscription is not added to subscriptions, so release() does not cancel it.
        ShareService.getInstance().getShareConfig(eventName, cardtpe, VmShareList.Share.buildCommonParams()).subscribe
                (new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object data) {
                        // The untyped response data is cast to a share config here, so a response
                        // of any other type would throw a ClassCastException.
                        handleShare((VmShareList.Share) data);
                    }

                    public void handleShare(VmShareList.Share share) {
                        // The config is stored before dispatch because both share paths read the
                        // field indirectly through buildPosterObservable. Any event name other
                        // than the two cases only stores the config.
                        WalkEarnShareOverlay.this.share = share;
                        switch (eventName) {
                            case "mastershow_wechat":
                                shareToWechat();
                                break;
                            case "mastershow_wechatmoment":
                                shareToMoments();
                                break;
                        }
                    }
                });
    }

    private void requestShareThen(String eventName, String cardtpe, final ActionCallback callback) {
        ShareService.getInstance().getShareConfig(eventName, cardtpe, VmShareList.Share.buildCommonParams()).subscribe
                (new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object data) {
                        handleShare((VmShareList.Share) data);
                    }

                    // Stores the config, then runs the callback if one was given; a null callback
                    // just leaves the config stored.
                    public void handleShare(VmShareList.Share share) {
                        WalkEarnShareOverlay.this.share = share;
                        if (callback != null) {
                            callback.call();
                        }
                    }
                });
    }

    /**
     * Draws straight onto the downloaded background, so that bitmap must be mutable (a Canvas on
     * an immutable bitmap throws). Returns null after a toast if either image or the walk data is
     * missing or the fragment is gone; the null then ends the stream with an error, which the
     * subscribers log.
     */
    private Bitmap composePoster(Bitmap bgBitmap, Bitmap avatar) {
        Bitmap bitmap = null;
        if (bgBitmap == null || avatar == null || walkEarnData == null || !ActivityUtils.isAlive(fragment)) {
            ToastUtils.showShort("分享失败");
        } else {
            // The avatar is scaled to 55 by 55 pixels and drawn at pixel offset (40, 540) on the
            // background, independent of screen density.
            avatar = BitmapUtils.scaleBitmap(avatar, 55, 55);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(bgBitmap);
            canvas.drawBitmap(avatar, 40, 540, paint);

            // The draw order matters only where boxes overlap, because each drawText call fills
            // its box before writing. The QR code is added last, on top of the text.
            drawNickname(canvas, amountText);
            drawLocation(canvas, walkEarnData.lbsArea);
            drawRank(canvas, "" + walkEarnData.rank);
            drawBeat(canvas, walkEarnData.beat);
            drawCash(canvas, cashText);

            // The QR position and size come from the server config, so the drawn layers depend on
            // both local constants and the fetched share.
            bitmap = BitmapUtils.drawQrCode(bgBitmap, share.getShareUrl(), share.qrCodeHeight, share.qrCodeX, share.qrCodeY);
        }

        return bitmap;
    }

    private void drawLocation(Canvas canvas, String location) {
        // An empty location is replaced by the fixed placeholder, so this line is always drawn.
        if (StringUtil.isEmpty(location)) {
            location = "所在市";
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#323232"));

        textPaint.setTextSize(10 * density);
        // The baseline moves with density: at density 2 the text sits at y = 790 + 20 = 810
        // pixels, while x stays at 40.
        canvas.drawText(location, 40, 790 + 10 * density, textPaint);
    }

    private void drawNickname(Canvas canvas, String nickName) {
        if (!StringUtil.isEmpty(nickName)) {
            // The box is fixed in bitmap pixels (40,673)-(263,752), but text size 25 is scaled by
            // density, so on a density-3 screen the text is 75 pixels tall in a 79-pixel-high box.
            drawText(canvas, new Rect(40, 673, 263, 752), 25, nickName);
        }
    }

    //排名
    private void drawRank(Canvas canvas, String text) {
        if (!StringUtil.isEmpty(text)) {
            // The value arrives as "" plus the rank, so the empty check only guards other callers.
            drawText(canvas, new Rect(40, 836, 195, 897), 17, text);
        }
    }

    //击败
    private void drawBeat(Canvas canvas, String text) {
        if (!StringUtil.isEmpty(text)) {
            drawText(canvas, new Rect(327, 840, 460, 895), 18, text);
        }
    }

    //转转金
    private void drawCash(Canvas canvas, String text) {
        if (!StringUtil.isEmpty(text)) {
            drawText(canvas, new Rect(270, 1095, 560, 1150), 18, text);
        }
    }

    private void drawText(Canvas canvas, Rect box, int textSize, String content) {
        // The same paint is first used to fill the box black, hiding whatever the background shows
        // there, and then reused in yellow for the centered text. Swapping the two steps would
        // cover the text.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFF000000);
        canvas.drawRect(box, textPaint);

        textPaint.setTextSize(textSize * density);
        textPaint.setColor(Color.parseColor("#FFD500"));

        BitmapUtils.drawTextCentered(canvas, content, textPaint, box);
    }

    /**
     * Read once at class load and shared by every instance. It scales text sizes and the location
     * baseline, but not the box coordinates.
     */
    private static float density = ViewUtils.getDisplayMetrics().density;

    private void addSubscription(Disposable disposable) {
        // Null or already disposed handles are skipped, so the composite only tracks live streams.
        if (disposable != null && !disposable.isDisposed()) {
            subscriptions.add(disposable);
        }
    }

    /**
     * Once the composite is disposed, any subscription later added to it is disposed straight
     * away, so a preview or share still pending at that point is cancelled rather than delivered.
     */
    public void release() {
        if (fragment != null) {
            fragment = null;
        }
        if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }
}
