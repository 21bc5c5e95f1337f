package com.meltezo.xinwenzhuan.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that runs its action when a finger goes down on the view. The touch is not
 * consumed, so the view's own click handling still works.
 */
public class TouchCallbackListener implements View.OnTouchListener {

    private TouchAction action;

    public TouchCallbackListener(TouchAction action) {
        this.action = action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && action != null) {
            action.onTriggered();
        }
        return false;
    }

    public interface TouchAction {
        void onTriggered();
    }
}
