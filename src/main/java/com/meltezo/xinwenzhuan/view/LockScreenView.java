/*
 * Draws a lock icon at the bottom centre and turns a drag that starts on it into progress and
 * unlock callbacks. onDraw and onTouchEvent both work in a frame whose origin is the bottom centre
 * of the view, so the touch hit test matches where the bitmap is drawn. A down on the icon sets
 * pressed, which swaps in the unlock bitmap and shows the hint. Moves then report 150 plus the
 * distance from the press point. On release, a drag longer than a third of the screen width calls
 * onUnlock; any shorter drag reports progress 0. The listener must be set before the icon is
 * touched, because the down, cancel and up branches call it directly.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

@Instrumented
public class LockScreenView extends View {

    /**
     * Gap between the view's bottom edge and the icon's bottom edge, passed through
     * ViewUtils.dpToPx before use; the hint sits a further 15 above.
     */
    int offset;
    Paint paint;
    ScrollListener scrollListener;
    /**
     * Press point in the bottom-centre frame, so it is at most 0 for touches inside the view.
     */
    float downY;
    float downX;
    Bitmap unlockBitmap;
    Bitmap lockBitmap;
    /**
     * True only from a down on the icon until the next up or cancel; it chooses the bitmap and
     * gates move and up handling.
     */
    boolean pressed;
    TextPaint textPaint;
    /**
     * Measured once in initPaints, so a later change to hintText would leave these bounds stale.
     */
    Rect textBounds;
    String hintText = "滑动解锁";
    boolean showText;

    public LockScreenView(Context context) {
        this(context, null);
    }

    public LockScreenView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        lockBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.lock_screen_lock);
        unlockBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.lock_screen_unlock);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ViewUtils.dpToPx(20));
        textPaint.setColor(Color.parseColor("#ffffff"));

        textBounds = new Rect();
        textPaint.getTextBounds(hintText,0,hintText.length(),textBounds);
        offset = 20;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the origin at bottom centre, -width/2 centres a bitmap and -height-offset lifts its
        // bottom edge by the offset; e.g. a 100 px bitmap with a 60 px offset spans y -160 to -60.
        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight());
        if (pressed)
            canvas.drawBitmap(unlockBitmap, -unlockBitmap.getWidth() / 2, -unlockBitmap.getHeight() - ViewUtils.dpToPx(offset), paint);
        else
            canvas.drawBitmap(lockBitmap, -lockBitmap.getWidth() / 2, -lockBitmap.getHeight() - ViewUtils.dpToPx(offset), paint);
        if (showText) {
            // The baseline uses the unlock bitmap's height even while the lock bitmap is shown,
            // and -textBounds.width()/2 centres the text horizontally.
            canvas.drawText(hintText,-textBounds.width()/2,-unlockBitmap.getHeight() - ViewUtils.dpToPx(offset + 15),textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX() - getMeasuredWidth() / 2;
                downY = event.getY() - getMeasuredHeight();
                // The test rectangle equals the lock bitmap's drawn rectangle, so a press
                // elsewhere leaves pressed false and the rest of the gesture only resets state.
                if (downX <= (lockBitmap.getWidth() / 2) && downX >= -lockBitmap.getWidth() / 2
                        && downY >= -lockBitmap.getHeight() - ViewUtils.dpToPx(offset) && downY <= -ViewUtils.dpToPx(offset)) {
                    Log.d("xDown", "" + downX);
                    Log.d("yDown", "" + downY);
                    //按在了锁的bitmap上
                    pressed = true;
                    showText = true;
                    postInvalidate();
                    // 150 is the base value; move events report 150 plus the distance.
                    scrollListener.onProgress(150);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    x = event.getX() - getMeasuredWidth() / 2;
                    y = event.getY() - getMeasuredHeight();
                    // Straight-line distance from the press point, so any direction counts; e.g.
                    // (0,-100) to (30,-140) gives 50 and onProgress(200).
                    double distance = Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2));
                    Log.d("distance",""+distance);
                    // The hint stays visible only while the finger is within 100 of the press
                    // point, converted by dpToPx.
                    if (distance<ViewUtils.dpToPx(100)){
                        showText = true;
                    }else {
                        showText = false;
                    }
                    postInvalidate();
                    if (null != scrollListener) {
                        scrollListener.onProgress(distance + 150);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    scrollListener.onProgress(0);
                }
                pressed = false;
                showText = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    x = event.getX() - getMeasuredWidth() / 2;
                    y = event.getY() - getMeasuredHeight();
                    double distance = Math.sqrt(Math.pow(x - downX, 2) + Math.pow(y - downY, 2));
                    // The threshold is a third of the screen width, not the view width; on a 1080
                    // px screen the release must be more than 360 px from the press point.
                    if (distance > ViewUtils.getScreenWidth(getContext()) / 3) {
                        scrollListener.onUnlock();
                    } else {
                        scrollListener.onProgress(0);
                    }
                }
                pressed = false;
                showText = false;
                postInvalidate();
                break;
        }
        // Returning true for every event keeps move and up events coming after any down, even one
        // that missed the icon.
        return true;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * onProgress receives 0 on reset, or 150 plus a pixel distance.
     */
    public interface ScrollListener {
        void onUnlock();

        void onProgress(double y);
    }
}
