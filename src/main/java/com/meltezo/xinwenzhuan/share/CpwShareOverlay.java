/*
 * Shows an overlay for one CPW ad with three actions: share link, share image and claim coins. The
 * constructor creates and shows it. Once the views exist, onCreated binds them and loads the share
 * status, which enables each share button while its status is 0 and the coin button only when both
 * shares are 1 and gold is still 0. A share click rewrites ext.url, dispatches through
 * AdShareActions and records the step name. It then starts a one-second interval; at tick 15 the
 * interval reports that step and reloads the status. Dismissing the overlay stops every running
 * countdown.
 */
package com.meltezo.xinwenzhuan.share;

import android.view.View;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.ad.ADShare;
import com.meltezo.xinwenzhuan.controller.ad.BrowserShareAD;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.remote.model.ad.VmAddCPWCoinsResult;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpwShareStatus;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

@Instrumented
public class CpwShareOverlay implements View.OnClickListener {

  private Overlay overlay;
  private BaseFragment fragment;
  private VmAdInfo.ADInfo adInfo;
  /**
   * Newest countdown only; used to tell whether a finishing countdown is still the latest one.
   */
  private Disposable disposable;
  /**
   * Holds every running countdown, so dismissal can stop overlapping ones together.
   */
  private final CompositeDisposable countdowns = new CompositeDisposable();
  /**
   * Last tick value of the running countdown, reset to 0 once a step is reported.
   */
  private long elapsedSeconds;
  /**
   * Name of the share step awaiting report, passed to submitAdFlag; empty when nothing is pending.
   */
  private String pendingShareStatus = "";
  /**
   * Set when the overlay pauses while a step is pending; cleared when the latest countdown
   * reports.
   */
  private boolean shareStatusPending = false;

  private TextView shareLinkView;
  private TextView sharePicView;
  private TextView getCoinsView;

  public CpwShareOverlay(BaseFragment fragment, VmAdInfo.ADInfo adInfo) {
    // With a null argument no overlay is created, and every field stays null.
    if (fragment == null || adInfo == null) return;
    this.fragment = fragment;
    this.adInfo = adInfo;
    initOverlay();
  }

  private void initOverlay() {
    overlay = Overlay.create(R.layout.overlay_cpw_share)
        .setOnCreated(new Overlay.OnOverlayCreated() {
          @Override
          public void onCreated(final Overlay overlay, View root) {
            shareLinkView = (TextView) root.findViewById(R.id.share_link);
            sharePicView = (TextView) root.findViewById(R.id.share_image);
            getCoinsView = (TextView) root.findViewById(R.id.get_coins);
            // The three views are assigned before the status request, because its callback writes
            // to them.
            loadShareStatus();

            getCoinsView.setOnClickListener(CpwShareOverlay.this);
            sharePicView.setOnClickListener(CpwShareOverlay.this);
            shareLinkView.setOnClickListener(CpwShareOverlay.this);

            root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CpwShareOverlay.class);
                OverlayHelper.dismiss(overlay);
                CrashTrail.getInstance().onClickEventEnd(v, CpwShareOverlay.class);
              }
            });
          }
        })
        .setOnPause(new ActionCallback() {
          @Override
          public void call() {
            if (StringUtil.isNotEmpty(pendingShareStatus)) {
              shareStatusPending = true;
            }
          }
        })
        .setOnDismiss(new ActionCallback() {
          @Override
          public void call() {
            // Dismissing stops all running countdowns, so no step is reported after the overlay
            // closes.
            if (disposable != null) {
              disposable.dispose();
            }
            countdowns.clear();
          }
        })
        .show(fragment.getHostActivity());
  }

  private void loadShareStatus() {
    AdApi.getInstance().getCpwShareStatus(adInfo.id)
        .subscribe(new ResponseSubscriber<VmCpwShareStatus>(OverlayHelper.getOverlayHolder(overlay)) {
          @Override
          public void onSuccess(VmCpwShareStatus data) {
            // A status of 0 means the step is not done yet, so the button stays usable.
            shareLinkView.setEnabled(data.shareUrlStatus == 0);
            sharePicView.setEnabled(data.sharePicStatus == 0);
            // This value is overwritten by the branch below; for example, with picture 1, link 0
            // and gold 0, the coin button ends up disabled with the text to claim coins.
            getCoinsView.setEnabled(data.addGoldStatus == 0);
            shareLinkView.setText(shareLinkView.isEnabled() ? "分享链接" : "已完成");
            sharePicView.setText(sharePicView.isEnabled() ? "分享图片" : "已完成");

            if (data.sharePicStatus == 1 && data.shareUrlStatus == 1) {
              if (data.addGoldStatus == 0) {
                getCoinsView.setEnabled(true);
                getCoinsView.setText("领取金币");
              } else {
                getCoinsView.setEnabled(false);
                getCoinsView.setText("已领取金币");
              }
            } else {
              getCoinsView.setEnabled(false);
              getCoinsView.setText("领取金币");
            }
          }

        });
  }

  @Override
  public void onClick(View v) {
    CrashTrail.getInstance().onClickEventEnter(v, CpwShareOverlay.class);
    switch (v.getId()) {
      case R.id.get_coins:
        if (fragment instanceof ADShare) {
          // The fragment's result is negated and sent with the claim; hosts that are neither
          // ADShare nor BrowserShareAD make the click do nothing.
          claimShareGold(!((ADShare) fragment).onBackPressed());
        } else if (fragment instanceof BrowserShareAD) {
          claimShareGold(!((BrowserShareAD) fragment).rewardIfEligible());
        }
        break;
      case R.id.share_image:
        shareContent(false);
        break;
      case R.id.share_link:
        shareContent(true);
        break;
    }
    CrashTrail.getInstance().onClickEventEnd(v, CpwShareOverlay.class);
  }

  private void shareContent(final boolean link) {
    // Both share buttons go through WeChat, so they stop here with a toast when it is missing.
    if (!AppUtils.isWeChatInstalled()) {
      ToastUtils.showShort("未安装微信");
      return;
    }
    if (fragment == null) return;

    // The domain is replaced on the current ext.url first, and the user and ad ids are appended to
    // the decoded result afterwards.
    ShareService.getInstance().replaceDomain(adInfo.ext.url, "ne_feedadmoment")
        .subscribe(new ResponseSubscriber<VmUrl>(OverlayHelper.getOverlayHolder(overlay)) {
          @Override
          public void onSuccess(VmUrl data) {
            adInfo.ext.url = UrlBuilder.of(URLDecoder.decode(data.shareurl))
                .appendUserId()
                .appendAdId(adInfo.id)
                .getUrl();
            // The link button sends a QR card through shareToApp; the image button sends the
            // stamped picture with title and URL through shareImage.
            if (link) {
              AdShareActions.shareToApp(fragment, adInfo.ext, true);
              pendingShareStatus = "shareUrlStatus";
            } else {
              AdShareActions.shareImage(fragment, adInfo.ext, true);
              pendingShareStatus = "sharePicStatus";
            }
            // The countdown starts as soon as the share is dispatched; it does not wait for the
            // share to finish.
            startStatusCountdown();
          }
        });
  }

  /**
   * Only a positive addGold shows the credit overlay and disables the button; a zero result leaves
   * the button as it was.
   */
  private void claimShareGold(boolean onBackPressed) {
    AdApi.getInstance().addCpwCoins(adInfo.id, onBackPressed)
        .subscribe(new ResponseSubscriber<VmAddCPWCoinsResult>(OverlayHelper.getOverlayHolder(overlay)) {
          @Override
          public void onSuccess(VmAddCPWCoinsResult data) {
            if (data.addGold > 0) {
              OverlayHelper.showCreditOverlay(fragment, data.addGold, "分享奖励");
              getCoinsView.setEnabled(false);
            }
          }
        });
  }

  private void startStatusCountdown() {
    // The step name is captured now, so a second share started within the countdown, which
    // overwrites pendingShareStatus, cannot change what this countdown reports.
    final String status = pendingShareStatus;
    Observable.interval(1, TimeUnit.SECONDS)
        .subscribe(new Observer<Long>() {
          private Disposable own;

          @Override
          public void onSubscribe(Disposable d) {
            own = d;
            // The newest countdown takes over the shared field, while the set keeps older ones
            // running until they report.
            disposable = d;
            countdowns.add(d);
          }

          @Override
          public void onNext(Long counts) {
            // interval emits 0 after the first second, so the value 15 arrives about sixteen
            // seconds after the share.
            elapsedSeconds = counts;
            // After 15 seconds the pending share step is reported and the countdown stops.
            if (counts >= 15) {
              // Reports the step this countdown was started for, then reloads the status so the
              // buttons reflect it.
              AdApi.getInstance().submitAdFlag(adInfo.id, status)
                  .subscribe(new ResponseSubscriber<BaseResponse>(OverlayHelper.getOverlayHolder(overlay)) {
                    @Override
                    public void onSuccess(BaseResponse data) {
                      loadShareStatus();
                    }
                  });
              // This interval is disposed in the same tick, so each share is reported once; pending
              // state is cleared when no newer countdown has started.
              if (disposable == own) {
                pendingShareStatus = "";
                shareStatusPending = false;
              }
              countdowns.remove(own);
              // Removing from the composite also disposes the interval, so no later tick can
              // report again.
              elapsedSeconds = 0;
            }
          }

          @Override
          public void onError(Throwable throwable) { }

          @Override
          public void onComplete() { }
        });
  }
}
