/*
 * Carries share data in public fields and shares it to one of four targets chosen by shareType: 1
 * WeChat moments, 2 WeChat friends, 3 QQ friends, 4 QQ zone. shareByType checks that the target
 * app is installed. requestAndShare then builds the share URL with user and ad ids and asks
 * ShareService to replace its domain. On success it overwrites shareUrl with the decoded result
 * and picks a ShareHelper or SharePlatform call by styleType. The ShareInfo getters expose the
 * fields to those helpers, so the share uses the updated URL.
 */
package com.meltezo.xinwenzhuan.js.model;

import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.view.ShareToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.proguard.Keep;

import java.net.URLDecoder;
import java.util.List;

public class CpwShare implements ShareInfo, Keep {

    public List<String> imgUrls;
    public String title;
    public String content;
    public String shareUrl;
    public String shareImgUrl;
    public int shareType;//1: 微信朋友圈  2: 微信好友  3: qq好友  4:qq空间
    public String adId;
    /**
     * Selects the share form within each target; getStyleName returns it as a string.
     */
    public int styleType;
    public boolean type;
    /**
     * This is the value sent with reportAdClick; inside requestAndShare a parameter of the same
     * name, holding the target tag, shadows it.
     */
    public String source = "me";
    public int expectedReadAmount;


    /**
     * Any shareType outside 1 to 4 does nothing and shows no toast.
     */
    public void shareByType(final BaseFragment fragment) {
        switch (shareType) {
            case 1://微信朋友圈
                if (AppUtils.isWeChatInstalled()) {
                    requestAndShare(fragment, "ne_feedadmoment");
                } else
                    ToastUtils.showShort("未安装微信");
                break;
            case 2://微信好友
                if (AppUtils.isWeChatInstalled()) {
                    requestAndShare(fragment, "ne_feedadwechat");
                } else
                    ToastUtils.showShort("未安装微信");
                break;
            case 3://qq好友
                if (AppUtils.isQqInstalled())
                    requestAndShare(fragment, "ne_feedadqq");
                else
                    ToastUtils.showShort("未安装QQ");
                break;
            case 4://qq空间
                if (AppUtils.isQqInstalled())
                    requestAndShare(fragment, "ne_feedadqzone");
                else
                    ToastUtils.showShort("未安装QQ");
                break;
            default:
                break;
        }
    }

    private void requestAndShare(final BaseFragment fragment, final String source) {
        // The user and ad ids are appended before the domain request, and the target's tag is sent
        // along with the URL.
        String url = UrlBuilder.of(shareUrl).appendUserId().appendAdId(adId).getUrl();
        ShareService.getInstance().replaceDomain(url, source).subscribe(new ResponseSubscriber<VmUrl>(null) {
            @Override
            public void onSuccess(VmUrl vmUrl) {
                onUrlReceived(vmUrl);
            }

            public void onUrlReceived(VmUrl vmUrl) {
                if (fragment != null) {
                    // The single-argument URLDecoder.decode uses the platform default charset.
                    CpwShare.this.shareUrl = URLDecoder.decode(vmUrl.shareurl);
                    // For moments, styles 2, 4 and 1 each map to a helper and other styles send
                    // nothing; for friends, 1 and 4 are special and any other style goes to
                    // shareToApp; the boolean flag is true only for moments.
                    switch (shareType) {
                        case 1://微信朋友圈
                            switch (styleType) {
                                case 2:
                                    ShareHelper.shareToApp(fragment, CpwShare.this, true);
                                    break;
                                case 4:
                                    ShareHelper.shareToPlatform(fragment, CpwShare.this, true);
                                    break;
                                case 1:
                                    ShareHelper.shareImage(fragment, CpwShare.this, true);
                                    break;
                            }
                            break;
                        case 2://微信好友
                            switch (styleType) {
                                case 1:
                                    ShareHelper.shareImage(fragment, CpwShare.this, false);
                                    break;
                                case 4:
                                    ShareHelper.shareToPlatform(fragment, CpwShare.this, false);
                                    break;
                                default:
                                    ShareHelper.shareToApp(fragment, CpwShare.this, false);
                            }
                            break;
                        case 3://qq好友
                            switch (styleType) {
                                case 1:
                                    ShareHelper.shareImageOnly(fragment, CpwShare.this);
                                    break;
                                case 2:
                                    ShareHelper.shareLink(fragment, CpwShare.this);
                                    break;
                                case 3:
                                // Styles 3 and 4 share the same way through SharePlatform; other
                                // styles send nothing.
                                case 4:
                                    SharePlatform.getInstance().shareToQq(fragment.getHostActivity(), CpwShare.this, createShareListener());
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4://qq空间
                            // QQ zone ignores styleType.
                            SharePlatform.getInstance().shareToQzone(fragment.getHostActivity(), CpwShare.this, createShareListener());
                            break;
                    }
                    // These run even when no style case matched, so the reward toast and the
                    // ad-click report can happen without a share being launched.
                    ShareToast.showShareReward(fragment.getHostActivity(), expectedReadAmount);
                    ShareService.getInstance().reportAdClick(adId, CpwShare.this.source);
                }
            }
        });
    }

    /**
     * Completion, cancel and error are all ignored, so the QQ share result changes nothing here.
     */
    private IUiListener createShareListener() {
        return new IUiListener() {

            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError uiError) {
            }
        };
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getShareImgUrl() {
        return shareImgUrl;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public List<String> getImgUrls() {
        return imgUrls;
    }

    @Override
    public String getStyleName() {
        return String.valueOf(styleType);
    }
}
