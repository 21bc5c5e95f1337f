package com.meltezo.xinwenzhuan.view.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriria.base.ActionCallback;
import com.xubai.taojinhao.R;

import java.util.Locale;

/**
 * Download bar floating at the bottom of the activity while a feed ad's app downloads: the reward
 * for installing it, the progress and the percentage. Any tap on it, the close icon included,
 * runs the click listener and takes it away; once complete it goes away by itself after 2
 * seconds. The dismiss callback runs whenever it leaves the screen.
 */
public class DownloadStatusOverlay implements View.OnClickListener {

    private View rootView;
    private TextView titleText;
    private TextView percentText;
    private ProgressBar progressBar;
    private WindowManager windowManager;
    private boolean showing;
    private int credit;
    private int progress;
    private View.OnClickListener onClick;
    private ActionCallback onDismiss;

    public static DownloadStatusOverlay newInstance() {
        return new DownloadStatusOverlay();
    }

    public DownloadStatusOverlay setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
        return this;
    }

    public DownloadStatusOverlay setCredit(int credit) {
        this.credit = credit;
        bind();
        return this;
    }

    public DownloadStatusOverlay setOnDismiss(ActionCallback onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        bind();
    }

    public void complete() {
        progress = 100;
        bind();
        if (titleText != null) {
            titleText.setText("下载完成，请安装");
        }
        if (rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }
    }

    public DownloadStatusOverlay show(Activity activity) {
        if (showing || activity == null || activity.isFinishing()) {
            return this;
        }
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(activity).inflate(R.layout.__download_progress, null);
        titleText = (TextView) rootView.findViewById(R.id.download_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_download);
        percentText = (TextView) rootView.findViewById(R.id.download_percent);
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.close_download).setOnClickListener(this);
        bind();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            windowManager.addView(rootView, params);
            showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(rootView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (onDismiss != null) {
            onDismiss.call();
        }
    }

    @Override
    public void onClick(View view) {
        if (onClick != null) {
            onClick.onClick(view);
        }
        dismiss();
    }

    private void bind() {
        if (rootView == null) {
            return;
        }
        titleText.setText(credit > 0 ? String.format(Locale.CHINA, "下载安装后可领取%d金币", credit) : "正在下载");
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        percentText.setText(String.format(Locale.CHINA, "%d%%", progress));
    }
}
