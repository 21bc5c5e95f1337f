package com.meltezo.xinwenzhuan.guide;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.Home;
import com.galriria.base.ActionCallback;
import com.galriria.base.helper.ViewUtils;

/**
 * The one-time hint for a new user over the home screen, pointing at the bottom tabs. It goes away
 * when touched or when the user picks a tab (Home calls checkFinish); the listener then hears
 * that the guide is over.
 */
public class NewUserGuideWindow {

    static final String TEXT = "新手福利：点击下方标签，看新闻、做任务赚金币";

    private final Home home;
    private PopupWindow window;
    private ActionCallback listener;

    public NewUserGuideWindow(Home home) {
        this.home = home;
    }

    public NewUserGuideWindow setListener(ActionCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the hint at the bottom of the home screen; without its view nothing is shown.
     */
    public NewUserGuideWindow show() {
        View anchor = home.getView();
        if (anchor == null || home.getActivity() == null) {
            return this;
        }
        TextView hint = new TextView(home.getActivity());
        hint.setText(TEXT);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(16);
        int padding = ViewUtils.dpToPx(16);
        hint.setPadding(padding, padding, padding, padding);
        hint.setBackgroundColor(0xCC000000);
        window = new PopupWindow(hint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
                if (listener != null) {
                    listener.call();
                }
            }
        });
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFinish();
            }
        });
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, ViewUtils.dpToPx(56));
        return this;
    }

    /**
     * Ends the guide if it is showing.
     */
    public void checkFinish() {
        if (window != null) {
            window.dismiss();
        }
    }
}
