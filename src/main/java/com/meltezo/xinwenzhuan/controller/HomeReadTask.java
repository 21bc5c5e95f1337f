/*
 * Handles the back press on the home tabs and a timed "read task" that earns a reward. A back
 * press within 1000 ms of the previous one closes the host activity. Otherwise, when
 * BackPressModel allows it, the remaining tasks are fetched and shown in a dialog or a floating
 * panel, with a callback chosen by the fragment's type. Picking a task fills readTask,
 * startReadTimer runs a 60-second timer that sets timerDone, and onResume then either claims the
 * reward or shows a toast before clearing all three pieces of state. The static firstLoad is sent
 * with each request and is cleared after the first successful response.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.view.View;

import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.BackPressModel;
import com.meltezo.xinwenzhuan.overlay.FloatingTaskRemainDialog;
import com.meltezo.xinwenzhuan.overlay.TaskRemainDialog;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmRemainTasks;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class HomeReadTask extends HomeBase {
  /**
   * Set true only by the timer's onComplete; reset by startReadTimer and by onResume.
   */
  protected boolean timerDone;
  protected Disposable timerDisposable;
  protected VmTask readTask;
  public static boolean firstLoad = true;
  /**
   * Builds readTask when a task is picked. If taskId fails to parse, readTask is already assigned,
   * so onResume still sees a non-null task whose fields keep their defaults.
   */
  private Callback<VmRemainTasks.RemainTask> taskCallback = new Callback<VmRemainTasks.RemainTask>() {
    @Override
    public void onResult(VmRemainTasks.RemainTask task) {
      readTask = new VmTask();
      try {
        readTask.taskId = Integer.valueOf(task.taskId);
        readTask.h5Jump = task.jump;
        readTask.isReadTask = task.isExternalTask();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public boolean onBackPressed() {
    handleBackPress(this, true);
    return true;
  }

  /**
   * The press time is stored after every branch, so the next press measures from this one: a press
   * at t=5000 followed by one at t=5800 gives 800 <= 1000 and finishes the activity.
   */
  public static void handleBackPress(BaseFragment fragment, boolean dialog) {
    long time = System.currentTimeMillis();
    if (time - MainActivity.lastBackPressTime <= 1000) {
      fragment.getHostActivity().finish();
    } else if (BackPressModel.load().shouldShow()) {
      loadRemainTasks(fragment, dialog, null);
    } else {
      ToastUtils.showShortOnce("再按一次返回退出应用");
    }
    MainActivity.lastBackPressTime = time;
  }

  /**
   * The anchor is used only by the floating panel, that is, when dialog is false.
   */
  public static void loadRemainTasks(final BaseFragment fragment, final boolean dialog, final View anchor) {
    TaskService.getInstance().getRemainTasks(firstLoad).subscribe(new ResponseSubscriber(fragment.lifecycle) {
      @Override
      public void onSuccess(Object data) {
        handleRemainTasks((List) data);
      }

      public void handleRemainTasks(List<VmRemainTasks.RemainTask> data) {
        // Cleared on the first successful response, so later requests pass false to
        // getRemainTasks.
        firstLoad = false;
        List<VmRemainTasks.RemainTask> realData = new ArrayList<>();
        for (VmRemainTasks.RemainTask item : data) {
          if (item.type == 3) {
            // only offered while gifts are left
            VmAdInfo info = AdConfigManager.getAdInfo();
            if (info.ucGift != null && info.ucGift.giftSurplus != 0) {
              realData.add(item);
            }
          } else {
            realData.add(item);
          }
        }
        // Each supported fragment type exposes its own callback for a picked task; any other
        // fragment passes null to the dialog.
        Callback<VmRemainTasks.RemainTask> taskCallback = null;
        if (fragment instanceof HomeReadTask) {
          taskCallback = ((HomeReadTask) fragment).getTaskCallback();
        } else if (fragment instanceof BrowserMaster) {
          taskCallback = ((BrowserMaster) fragment).initRefresh();
        } else if (fragment instanceof BrowserTask) {
          taskCallback = ((BrowserTask) fragment).getRemainTaskCallback();
        } else if (fragment instanceof HomeVideo2) {
          taskCallback = ((HomeVideo2) fragment).releaseArticleHolders();
        }
        // The list is checked after filtering, so a response made only of type-3 items with no
        // gifts left still ends in a toast.
        if (ListUtil.isNotEmpty(realData)) {
          if (dialog) {
            new TaskRemainDialog(fragment, realData, taskCallback).show();
          } else {
            new FloatingTaskRemainDialog(fragment, realData, taskCallback, anchor).show();
          }
        } else {
          // In the back-press dialog case the empty result falls back to the same exit hint as a
          // plain press.
          if (dialog) {
            ToastUtils.showShort("再按一次返回退出应用");
          } else {
            ToastUtils.showShort("没有更多任务了");
          }
        }
      }
    });
  }

  public Callback<VmRemainTasks.RemainTask> getTaskCallback() {
    return taskCallback;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (readTask != null) {
      // The reward is requested only when the 60-second timer completed before the user came back.
      // Otherwise only tasks marked external get the "not long enough" toast.
      if (timerDone) {
        TaskService.getInstance().addGoldForLuckyReadAd(readTask.taskId, readTask.h5Jump).subscribe(new ResponseSubscriber(lifecycle) {
          @Override
          public void onSuccess(Object amount) {
            handleTaskReward((Integer) amount);
          }

          public void handleTaskReward(Integer amount) {
            OverlayHelper.showReward(HomeReadTask.this.getHostActivity(), amount);
          }
        });
      } else if (readTask.isReadTask) {
        ToastUtils.showShort("阅读时长还不够哦");
      }
    }
    // Removing the timer here stops a timer that is still running from later setting timerDone for
    // a task that has already been cleared.
    if (timerDisposable != null) {
      removeDisposable(timerDisposable);
      timerDisposable = null;
    }
    readTask = null;
    timerDone = false;
  }

  public void startReadTimer() {
    timerDone = false;
    // Observable.timer emits once after 60 seconds and then completes. The disposable is stored
    // and registered so that onResume can remove it.
    Observable.timer(60, TimeUnit.SECONDS).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {
        timerDisposable = d;
        addDisposable(d);
      }

      @Override
      public void onNext(Object aLong) {
        handleTick((Long) aLong);
      }

      public void handleTick(Long aLong) {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onComplete() {
        timerDone = true;
      }
    });
  }
}
