/*
 * Adds the reporting helpers shared by feed ad items on top of BaseAdItem. track sends a landing
 * event (but not for exposures) and always logs through EventLogger with a tag derived from
 * adInfo.type. reportAction reports download-style events with a tag that depends on the ad type.
 * reportExposure and reportClick both go through reportEvent, and reportExposure relies on the
 * inherited exposed flag. Subclasses supply show, hide and load, and can use the shared handler to
 * restyle buttons after a delay.
 */
package com.meltezo.xinwenzhuan.model.feed;

import android.os.Handler;

import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.platform.stat.EventReporter;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;

// 抽象出feed流广告的共性方法
public abstract class AbstractFeedAd<T> extends BaseAdItem<T> {

    // 延时切换按钮样式用的handler
    protected Handler handler;

    /**
     * playIndex becomes the base index, and the fragment is held only weakly, so notifyLoaded may
     * find it gone.
     */
    public AbstractFeedAd(int position, int playIndex, BaseFragment fragment) {
        super(position, playIndex, fragment);
    }

    // pv打点，曝光事件只走本地统计
    public void track(String event, final String type) {
        // Without adInfo there is no ad id, so nothing is sent or logged at all.
        if (adInfo != null) {
            if (!StringUtil.isEqual(event, "exposure")) {
                LandingTracker
                        .create("")
                        .setPage("")
                        .setAction(event)
                        .setAdId(adInfo.id)
                        .setPosition(position)
                        .setSource(source)
                        .setType(type)
                        .build()
                        .send();
            }
            final String tag = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);
            EventLogger.logAd(event, adInfo.id, position, source, type, tag, false);
        }
    }

    // 下载相关事件上报，按广告类型区分标记
    public void reportAction(String event, String type) {
        if (adInfo != null) {
            // Every branch makes the same EventReporter call; only the tag passed to logAdType
            // differs. For example, type 2 logs "2-20", and any type other than 1 or 2 logs "2-9".
            switch (adInfo.type) {
                case 1:
                    EventReporter.report(adInfo.id, event, type);
                    EventLogger.logAdType(event, adInfo.id, source, type, "2-4");
                    break;
                case 2:
                    EventReporter.report(adInfo.id, event, type);
                    EventLogger.logAdType(event, adInfo.id, source, type, "2-20");
                    break;
                default:
                    EventReporter.report(adInfo.id, event, type);
                    EventLogger.logAdType(event, adInfo.id, source, type, "2-9");
                    break;
            }
        }
    }

    // 曝光只上报一次
    public void reportExposure(String type) {
        // exposed is shared with subclass impression code, and none of these files sets it back to
        // false, so a rebound item reports exposure once.
        if (!exposed) {
            exposed = true;
            reportEvent("exposure", type);
        }
    }

    public void reportClick(String type) {
        reportEvent("click", type);
    }

    /**
     * Unlike track, this reads adInfo.id without a null check, so adInfo must already be set. The
     * landing event carries no source or type, and exposures reach only logSmallVideoAd.
     */
    public void reportEvent(String event, String type) {
        if (!StringUtil.isEqual(event, "exposure")) {
            LandingTracker
                    .create("")
                    .setPage("")
                    .setAction(event)
                    .setAdId(adInfo.id)
                    .setPosition(position)
                    .build()
                    .send();
        }
        EventLogger.logSmallVideoAd(event, adInfo.id, type);
    }


    // 显示广告时的处理
    public abstract void show();

    // 隐藏广告
    public abstract void hide();

    // 广告加载逻辑抽象，每个广告类型根据自身需求去实现
    public abstract void load();

}
