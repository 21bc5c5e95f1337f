/*
 * Holds the state shared by every ad item in a list: its position and index, the raw SDK ad of
 * type T, the server adInfo, and a weak reference to the hosting fragment. Subclasses set ad when
 * their load completes and then call notifyLoaded, which hands the item to MiniVideoDetail or
 * TabMiniVideos through updateItem. The remaining non-abstract methods return neutral defaults for
 * subclasses to override.
 */
package com.meltezo.xinwenzhuan.model.feed;

import android.widget.ImageView;

import com.meltezo.xinwenzhuan.controller.video.MiniVideoDetail;
import com.meltezo.xinwenzhuan.controller.video.TabMiniVideos;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;
import java.util.Random;

// 所有广告样式的基类
public abstract class BaseAdItem<T> {

    /**
     * Empty by default; subclasses pass it to track and reportAction as the source.
     */
    protected String source = "";

    public int position;

    public int index;

    public boolean exposed; // 曝光打点标记

    protected T ad; // 原始广告

    protected VmAdInfo.ADInfo adInfo;

    /**
     * Held weakly so an item does not keep a closed fragment alive. It stays null when the
     * two-argument constructor is used.
     */
    protected WeakReference<BaseFragment> fragment;

    /**
     * Items built this way must not reach notifyLoaded, because fragment is null there and
     * fragment.get() would throw.
     */
    public BaseAdItem(int position, int index) { // 没有fragment的构造
        this.position = position;
        this.index = index;
    }

    public BaseAdItem(int position, int index, BaseFragment fragment) {
        this.position = position;
        this.index = index;
        this.fragment = new WeakReference<>(fragment);
    }

    // 该广告是否已经成功得到
    public boolean hasAd() {
        return ad != null;
    }

    // 获得广告实例
    public T getAd() {
        return ad;
    }

    // 广告得到后，通知所在页面
    protected void notifyLoaded() {
        // Hosts other than the two mini-video fragments are ignored, so the loaded ad is never
        // shown to them.
        if (fragment.get() != null) {
            if (fragment.get() instanceof MiniVideoDetail) {
                ((MiniVideoDetail) fragment.get()).updateItem(this);
            } else if (fragment.get() instanceof TabMiniVideos) {
                ((TabMiniVideos) fragment.get()).updateItem(this);
            }
        }
    }

    // 随机设置广告头像
    public void setAvatar(ImageView view) {
        // A new Random picks 0 to 4, so each of the five avatars is equally likely, and a rebind
        // can show a different one.
        switch (new Random().nextInt(5)) {
            case 0:
                view.setImageResource(R.mipmap.icon_ad_avatar1);
                break;
            case 1:
                view.setImageResource(R.mipmap.icon_ad_avatar2);
                break;
            case 2:
                view.setImageResource(R.mipmap.icon_ad_avatar3);
                break;
            case 3:
                view.setImageResource(R.mipmap.icon_ad_avatar4);
                break;
            case 4:
                view.setImageResource(R.mipmap.icon_ad_avatar5);
                break;
        }
    }

    public String getLabel() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public int getDisplayType() {
        return 0;
    }

    public void onScrolled(int dy) {

    }

    public void onVisibilityChanged(int visibility) {

    }

    public abstract int getType();

    public abstract String getAdSlotId();

    public abstract int getLayout();

    public abstract int getStyle();

    public boolean isPlaying() {
        return false;
    }

    public void onFocusChanged(boolean hasFocus) {

    }

    public boolean isMuted() {
        return false;
    }
}
