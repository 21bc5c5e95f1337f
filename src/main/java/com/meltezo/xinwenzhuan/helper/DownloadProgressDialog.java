/*
 * Shows download progress in a bottom-anchored window that is added straight to the activity's
 * WindowManager, with no Dialog involved. The constructor sets up the layout parameters and
 * inflates the view once. show() adds that cached view, setProgress and setVersionName update its
 * widgets, and dismiss() or the close icon removes it. The showing flag makes a repeated show or
 * dismiss do nothing.
 */
package com.meltezo.xinwenzhuan.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.xubai.taojinhao.R;

import java.util.Locale;

@Instrumented
public class DownloadProgressDialog implements View.OnClickListener  {

    private TextView titleText, percentText;
    private ProgressBar progressBar;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private RelativeLayout rootLayout;
    /**
     * Set by show() and cleared by dismiss(), so it gates both add and remove.
     */
    private boolean showing;
    private Activity activity;

    public DownloadProgressDialog(Activity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With these flags the window takes no key focus, and touches outside the bar still reach
        // the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Inflating here means that setters called before show() already find non-null widgets.
        createView();
    }

    public DownloadProgressDialog show() {
        // The flag prevents a second addView of the same root view, which the window manager would
        // reject.
        if (!showing && windowManager != null && layoutParams != null) {
            try {
                windowManager.addView(createView(), layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showing = true;
        }
        return this;
    }

    public void dismiss() {
        if (showing && windowManager != null && rootLayout != null) {
            try {
                windowManager.removeView(rootLayout);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            showing = false;
        }
    }

    public void setProgress(int progress) {
        if(progressBar != null) {
            progressBar.setProgress(progress);
        }

        if(percentText != null) {
            // Prints the raw value followed by a literal percent sign, so 42 becomes "42%". The
            // value is not clamped here.
            percentText.setText(String.format(Locale.CHINA, "%d%%", progress));
        }
    }

    public void setVersionName(String version) {
        if(titleText != null) {
            String content = "正在下载：淘金号" + version + "版本";
            // Colors the first five characters, which are the fixed prefix before the version
            // text.
            titleText.setText(SpanBuilder.create(content).setForegroundColor(Color.parseColor("#FF5645"), 0, 5).build());
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and end tracking calls bracket the dispatch, so both must stay around the
        // switch.
        CrashTrail.getInstance().onClickEventEnter(view, DownloadProgressDialog.class);
        switch (view.getId()) {
            case R.id.close_download:
                this.dismiss();
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, DownloadProgressDialog.class);
    }

    /**
     * 创建View
     *
     * @return view for show
     */
    private View createView() {
        // Builds the view only on the first call. Later calls, including the one from show(),
        // return the same cached root.
        if (rootLayout == null && activity != null) {
            rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.__download_progress, null);
            titleText = (TextView) rootLayout.findViewById(R.id.download_text);
            progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_download);
            percentText = (TextView) rootLayout.findViewById(R.id.download_percent);
            ((ImageView) rootLayout.findViewById(R.id.close_download)).setOnClickListener(this);
        }
        return rootLayout;
    }

}
