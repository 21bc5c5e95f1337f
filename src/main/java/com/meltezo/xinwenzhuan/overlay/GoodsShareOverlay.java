/*
 * Shows a product-sharing overlay with WeChat friend and Moments targets for a VmPShare item.
 * Every share first calls chooseShareUrl with the target, then branches on the configured
 * orderShareModel: "1" builds an image poster, and "2" and "3" hand the item to different
 * ShareHelper routes. Building a poster loads two bitmaps in parallel, pairs them in
 * PosterBitmaps, draws the title, thumbnail, prices and a QR code onto the first one in
 * composePoster, and then passes the saved file to ShareHelper.
 */
package com.meltezo.xinwenzhuan.overlay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.model.VmPShare;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * Serves as the click listener for the root view and both share buttons; the close button has its
 * own listener.
 */
@Instrumented
public class GoodsShareOverlay implements View.OnClickListener {

    private BaseFragment fragment;
    /**
     * 商品信息
     */
    private VmPShare goods;

    /**
     * Shows the overlay as soon as it is constructed, using the fragment's host activity.
     */
    public GoodsShareOverlay(BaseFragment fragment, VmPShare goods) {
        this.fragment = fragment;
        this.goods = goods;
        initOverlay();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, GoodsShareOverlay.class);
        if (goods == null) {
            CrashTrail.getInstance().onClickEventEnd(v, GoodsShareOverlay.class);
            return;
        }
        switch (v.getId()) {
            case R.id.overlay_goods_share_wx:
                // The share and its log event only happen when WeChat is installed; otherwise a
                // toast is shown and nothing is logged.
                if (AppUtils.isWeChatInstalled()) {
                    shareToWechat();
                    EventLogger.logShareWeChat("商品列表页","分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_goods_share_wx_circle:
                if (AppUtils.isWeChatInstalled()) {
                    shareToCircle();
                    EventLogger.logShareMoments("商品列表页","分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, GoodsShareOverlay.class);
    }

    /**
     * 分享微信朋友圈
     */
    private void shareToCircle() {
        // Passes true for Moments, which picks the URL that getUrl later returns. Any
        // orderShareModel other than "1", "2" or "3" shares nothing.
        goods.chooseShareUrl(true);
        switch (ConfigHolder.getConf().orderShareModel) {
            case "1":
                shareGoodsPoster(true);
                break;
            case "2":
                ShareHelper.shareToWeixinDefault(fragment,goods);
                break;
            case "3":
                ShareHelper.shareQrWeixin(fragment, goods);
                break;
        }

    }

    /**
     * 分享微信好友
     */
    private void shareToWechat() {
        // Passes false for a friend share. Model "3" sends plain text built from the description
        // and URL, one per line.
        goods.chooseShareUrl(false);
        switch (ConfigHolder.getConf().orderShareModel) {
            case "1":
                shareGoodsPoster(false);
                break;
            case "2":
                ShareHelper.shareByInstalledApp(fragment,goods);
                break;
            case "3":
                ShareHelper.shareTextQq(fragment, ShareHelper.joinLines(goods.getDescription(), goods.getUrl()));
                break;
        }


    }

    private void initOverlay() {
        // The overlay is not stored, so it can only be closed through the close button's listener.
        Overlay.create(R.layout.overlay__goods_share).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View view) {
                view.setOnClickListener(GoodsShareOverlay.this);
                TextView mTitleText = (TextView) view.findViewById(R.id.overlay_goods_share_title);
                view.findViewById(R.id.overlay_goods_share_wx).setOnClickListener(GoodsShareOverlay.this);
                view.findViewById(R.id.overlay_goods_share_wx_circle).setOnClickListener(GoodsShareOverlay.this);
                view.findViewById(R.id.overlay_goods_share_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, GoodsShareOverlay.class);
                        OverlayHelper.dismiss(overlay);
                        CrashTrail.getInstance().onClickEventEnd(v, GoodsShareOverlay.class);
                    }
                });
                // The title text is treated as HTML and is only set when goods is present.
                if (goods != null) {
                    mTitleText.setText(Html.fromHtml(goods.tipTitle));
                }
            }
        }).show(fragment.getHostActivity());
    }


    /**
     * zip emits only after both bitmap requests have each emitted, and any load error goes to the
     * error consumer, which shows "分享失败".
     */
    public void shareGoodsPoster(final boolean isFriendCircle) {
        // The first bitmap, from the configured orderShareUrl, becomes the poster's canvas; the
        // second is the item's thumbnail.
        Observable
                .zip(
                        ImageLoader.requestBitmap(App.instance(), ConfigHolder.getConf().orderShareUrl),
                        ImageLoader.requestBitmap(App.instance(), goods.thumb),
                        new BiFunction<Bitmap, Bitmap, PosterBitmaps>() {
                            @Override
                            public PosterBitmaps apply(Bitmap qrBitmap, Bitmap thumbnail) throws Exception {
                                PosterBitmaps posterBitmaps = new PosterBitmaps();
                                posterBitmaps.qrCode = qrBitmap;
                                posterBitmaps.thumbnail = thumbnail;
                                return posterBitmaps;
                            }
                        }
                )
                .observeOn(RxSchedulers.mainThread())
                .flatMap(new Function<PosterBitmaps, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> apply(PosterBitmaps posterBitmaps) throws Exception {
                        Bitmap poster = composePoster(posterBitmaps.qrCode, posterBitmaps.thumbnail);
                        return poster == null ? Observable.<Bitmap>empty() : Observable.just(poster);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (bitmap == null) {
                            ToastUtils.showShort("分享失败");
                        } else {
                            // true shares the image together with a title built from the item;
                            // false shares only the saved image file.
                            if (isFriendCircle) {
                                ShareHelper.shareImageWithText(fragment,
                                        ShareHelper.buildShareTitle(goods),
                                        ShareHelper.saveSharePicture(bitmap, 0));
                            } else {
                                ShareHelper.shareFileToMoment(fragment, ShareHelper.saveSharePicture(bitmap, 0));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort("分享失败");
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Returns null and shows a toast when either bitmap is missing or the fragment is no longer
     * alive.
     */
    private Bitmap composePoster(Bitmap qrBitmap, Bitmap thumbnail) {
        if (qrBitmap == null || thumbnail == null || !ActivityUtils.isAlive(fragment)) {
            ToastUtils.showShort("分享失败");
            return null;
        }

        Bitmap newBitmap;

        // One paint is reused for every text layer, so its size and color are set again before
        // each draw.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // With an empty title, the canvas bitmap is used as is and no title text is drawn.
        if (StringUtil.isNotEmpty(goods.title)) {
            textPaint.setTextSize(28);
            textPaint.setColor(Color.parseColor("#333333"));
            newBitmap = BitmapUtils.drawWrappedText(qrBitmap, goods.title,
                    568, 148, 80, textPaint);
        } else {
            newBitmap = qrBitmap;
        }

        // Each step works on the result of the previous one, so later layers (the thumbnail, then
        // the prices, then the QR code) are drawn over earlier ones. The thumbnail is scaled to
        // 630×630 first.
        newBitmap = BitmapUtils.overlayBitmap(newBitmap,
                BitmapUtils.scaleBitmap(thumbnail, 630, 630), 60, 210);
        textPaint.setTextSize(48);
        textPaint.setColor(Color.parseColor("#FFFFFF"));

        //添加优惠券金额
        newBitmap = BitmapUtils.drawText(newBitmap,
                "¥" + AmountFormatter.formatHundredths(goods.coupon), 505, 938, textPaint);

        // The price after the coupon is price minus coupon; for example, a price of 1999 and a
        // coupon of 500 give 1499 before formatting.
        textPaint.setTextSize(44);
        textPaint.setColor(Color.parseColor("#FF2641"));
        newBitmap = BitmapUtils.drawText(newBitmap, "¥" +
                AmountFormatter.formatHundredths(goods.price - goods.coupon), 185, 925, textPaint);

        // The list price is drawn in grey with a strike-through, next to the lower price after the
        // coupon.
        textPaint.setTextSize(32);
        textPaint.setColor(Color.parseColor("#8E8E8E"));
        newBitmap = BitmapUtils.drawStrikeThroughText(newBitmap, "¥" +
                AmountFormatter.formatHundredths(goods.price), 60, 970, textPaint);

        // The QR code encodes getUrl(), so it reflects the chooseShareUrl call made before
        // the share.
        newBitmap = BitmapUtils.drawQrCode(newBitmap, goods.getUrl(),
                194, 496, 1055);
        return newBitmap;
    }

    /**
     * Holds the two zipped bitmaps; qrCode holds the orderShareUrl image, which composePoster uses
     * as its canvas.
     */
    public static class PosterBitmaps {
        public Bitmap qrCode;
        public Bitmap thumbnail;
    }

    /**
     * Two bitmaps loaded together for a poster, e.g. the background (first) and the avatar
     * (second).
     */
    public static class BitmapPair {
        public Bitmap first;
        public Bitmap second;
    }
}
