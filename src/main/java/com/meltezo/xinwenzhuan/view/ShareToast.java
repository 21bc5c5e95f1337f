/*
 * Shows a custom view in a toast window placed with caller-built layout params, by reaching
 * through reflection into a Toast's private mTN object. The constructor copies the params into
 * mTN's mParams and caches its show and hide methods. showView sets mNextView and calls show, and
 * hide calls hide. The static helpers inflate the share layout, build bottom-anchored params 48dp
 * up, show the view and hide it 4000ms later; showDelayed first checks the share switch and waits
 * 300ms. Every exception is caught, so a failed step shows nothing.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ShareToast {

    /**
     * Created once per instance with the application context; only its internal mTN is used, never
     * the Toast's own show().
     */
    private Toast toast = Toast.makeText(App.instance(), "", Toast.LENGTH_SHORT);
    /**
     * The Toast's mTN object; it stays null if the reflective lookup fails.
     */
    private Object toastService;
    private Method showMethod;
    private Method hideMethod;

    public ShareToast(Context context, WindowManager.LayoutParams mParams) {
        try {
            // 获取TN对象
            Field tNField = toast.getClass().getDeclaredField("mTN");
            tNField.setAccessible(true);

            // mTN是TN类型
            toastService = tNField.get(toast);

            showMethod = toastService.getClass().getMethod("show");
            hideMethod = toastService.getClass().getMethod("hide");

            Field paramsField = toastService.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramsField.get(toastService);
            // copyFrom merges the caller's params into the object the toast window uses, so the
            // width, gravity, flags and offset set by the helpers take effect.
            params.copyFrom(mParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The view must be placed in mNextView before show is invoked. If the constructor failed,
     * toastService is null and the exception is swallowed, so nothing appears.
     */
    public void showView(View view){
        try {
            Field tNViewField = toastService.getClass().getDeclaredField("mNextView");
            tNViewField.setAccessible(true);
            tNViewField.set(toastService, view);
            showMethod.invoke(toastService);
        }catch (Exception e){

        }
    }

    /**
     * Uses the method cached by the constructor; any failure is ignored.
     */
    public void hide(){
        try {
            hideMethod.invoke(toastService);
        }catch (Exception e3){

        }
    }

    public static void showDelayed(final Context context, final CharSequence title, final boolean isShortStyle) {
        // Returns without scheduling when the share switch in config is off; otherwise waits 300ms
        // on a Handler bound to the calling thread's looper.
        if (!ConfigHolder.getConf().shareSwitch()) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showShareToast(context, title, isShortStyle);
            }
        }, 300);
    }

    public static void showShareToast(Context context, CharSequence title, boolean isShortStyle){
        try{
            View layout = LayoutInflater.from(context).inflate(R.layout.__toast_share, null);
            TextView shareTitle = (TextView) layout.findViewById(R.id.toast_share_title);
            shareTitle.setText(title);
            TextView shareDetail = (TextView) layout.findViewById(R.id.toast_share_detail);
            //控制样式
            shareDetail.setVisibility(isShortStyle ? View.GONE : View.VISIBLE);
            shareDetail.setText("在“我的-收入明细”可查看收益");
            // A full-width, wrap-height, translucent window anchored at the bottom with a 48dp
            // offset. It is not focusable and not touch-modal, so touches outside it reach the
            // windows behind.
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            mParams.gravity = Gravity.BOTTOM;
            mParams.windowAnimations = -1;
            mParams.y = ViewUtils.dpToPx(48);
            final ShareToast shareToast = new ShareToast(context, mParams);
            shareToast.showView(layout);
            // Hides after 4000ms; each call wraps a fresh Toast in a new ShareToast, so each hide
            // affects only its own view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shareToast != null) {
                        shareToast.hide();
                    }
                }
            }, 4000);
        }catch (Exception e){
        }
    }

    /**
     * Same window setup as showShareToast, but the title is HTML: for coinReward 20 the number 20
     * is shown in bold in the color given in the markup. The detail line keeps the visibility and
     * text from the layout.
     */
    public static void showShareReward(Context context, int coinReward){
        try{
            View layout = LayoutInflater.from(context).inflate(R.layout.__toast_share, null);
            TextView shareTitle = (TextView) layout.findViewById(R.id.toast_share_title);
            shareTitle.setText(Html.fromHtml("分享后，每次被好友阅读赚<font color='#FF5645'><b>" + coinReward + "</b></font>金币"));
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            mParams.gravity = Gravity.BOTTOM;
            mParams.windowAnimations = -1;
            mParams.y = ViewUtils.dpToPx(48);
            final ShareToast shareToast = new ShareToast(context, mParams);
            shareToast.showView(layout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shareToast != null) {
                        shareToast.hide();
                    }
                }
            }, 4000);
        }catch (Exception e){
        }
    }
}
