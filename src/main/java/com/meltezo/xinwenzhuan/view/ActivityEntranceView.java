/*
 * Builds a floating entrance view from the `activity_entrance_view` layout, with an image and a
 * title. It can be set up in one of two ways. `setVmAct` opens the `VmAct`'s jump URL in a browser
 * fragment. `setAnymous` shows the anonymous red-bag overlay. Either way, the click is logged
 * under the news earnings page label. Each click handler is wrapped in `CrashTrail` enter and end
 * calls. On detach, any animators held in the fields are cancelled.
 */
package com.meltezo.xinwenzhuan.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.remote.model.VmAct;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class ActivityEntranceView extends RelativeLayout {
    private ImageView flashView;
    private ImageView entranceView;
    private TextView titleView;
    ValueAnimator flashAnimator;
    ObjectAnimator objectAnimator;
    /**
     * This is the default title. It is shown when the `VmAct` has an empty title.
     */
    String title = "提现狂欢";

    public ActivityEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors lead here, so the child views are always found before any setter
        // is called.
        initViews();
    }

    public ActivityEntranceView(Context context) {
        this(context, null);
    }

    public ActivityEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_entrance_view, this, true);
        flashView = (ImageView) findViewById(R.id.flash);
        entranceView = (ImageView) findViewById(R.id.entrance);
        titleView = (TextView) findViewById(R.id.activity_title);
    }

    /**
     * `fragment` must be non-null. It is used both to open the browser page and to scope image
     * loading.
     */
    public void setVmAct(final BaseFragment fragment, final VmAct vmAct) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v,ActivityEntranceView.class);
                // The URL is built from the act's jump key, with the common parameters and the
                // user key appended, and is then opened in a `BrowserTXW` page.
                fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(vmAct.getJumpUrlKey()).appendCommonParams().appendUKey().getUrl()));
                EventLogger.logClick("新闻赚钱页", "活动悬浮窗");
                CrashTrail.getInstance().onClickEventEnd(v,ActivityEntranceView.class);
            }
        });
        // An empty `vmAct.title` keeps whatever title is currently held, which is the default or
        // an earlier non-empty title.
        if (StringUtil.isNotEmpty(vmAct.title)) {
            title = vmAct.title;
        }
        titleView.setText(title);
        // The entrance icon mipmap is used both as the placeholder and as the error image.
        ImageLoader.loadFragmentImageWithPlaceholder(fragment, vmAct.imageUrl, entranceView, false, R.mipmap.icon_home_entrance, R.mipmap.icon_home_entrance);
    }

    /**
     * This replaces any click listener set by `setVmAct`, because a view holds only one
     * `OnClickListener`.
     */
    public void setAnymous(final BaseFragment fragment) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v,ActivityEntranceView.class);
                OverlayHelper.showRedBagAnonymous(fragment);
                EventLogger.logClick("新闻赚钱页", "注册悬浮红包");
                CrashTrail.getInstance().onClickEventEnd(v,ActivityEntranceView.class);
            }
        });
        // Sets a background resource rather than the image source, so an image loaded earlier by
        // `setVmAct` would still be drawn on top of it.
        entranceView.setBackgroundResource(R.mipmap.activity_anynous);
        titleView.setText("立即领取");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each animator is cancelled and then set to null, so that a later detach does nothing for
        // it.
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator = null;
        }
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }
}
