/*
 * Holds one activity entry: title, image, jump target and trigger pages. getJumpUrlKey decorates
 * the jump URL with common, region and anonymous parameters, and the class name serves as its
 * storage key.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.galriria.base.helper.Pref;

import java.util.List;

public class VmAct extends BaseVm implements Pref.Rememberable {
    public String title;
    public String imageUrl;
    public String jumpUrl;
    public List<String> triggerPage;

    public String getJumpUrlKey() {
        return UrlBuilder.of(jumpUrl)
                .appendCommonParams()
                .appendRegion()
                .appendAnonymous()
                .getUrl();
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }
}
