// Stand-in for Torch's com.ak.torch.shell.player.TorchVideoAdPlayer (plays a native video ad; blank here).
package com.ak.torch.shell.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** A click on the player's view goes to the listener with the points where the touch went down and up. */
public class TorchVideoAdPlayer {
    private final FrameLayout ui;
    private final Point down = new Point(), up = new Point();
    private OnAdClickListener clickListener;

    @SuppressLint("ClickableViewAccessibility")
    TorchVideoAdPlayer(Activity activity, String adKey) {
        ui = new FrameLayout(activity);
        ui.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) down.set((int) e.getX(), (int) e.getY());
            if (e.getAction() == MotionEvent.ACTION_UP) up.set((int) e.getX(), (int) e.getY());
            return false;
        });
        ui.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onAdClick(adKey, activity, v, down, up);
        });
    }

    public View getUI() {
        return ui;
    }

    /** The blank placeholder has no video to start. */
    public void play(boolean mute) {
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        clickListener = listener;
    }

    public void destroy() {
        clickListener = null;
    }

    public interface OnAdClickListener {
        void onAdClick(String adKey, Activity activity, View adContainer, Point downPoint, Point upPoint);
    }
}
