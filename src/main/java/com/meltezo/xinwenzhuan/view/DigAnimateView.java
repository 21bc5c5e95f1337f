/*
 * Plays a dig scene: a car image moves right across the view and stops at each visible gold coin
 * or treasure box it reaches. Walking and digging hand control back and forth through two RxJava
 * interval subscriptions observed on the main thread. The walk tick disposes itself and starts a
 * dig when the car reaches an item. The dig then hides the item, restarts walking and reports the
 * index to the listener. Each handoff swaps the car's background between the walk and dig frame
 * animations. Item screen positions are captured once and compared with the car's on every tick.
 */
package com.meltezo.xinwenzhuan.view;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.galriria.base.helper.RxSchedulers;
import com.xubai.taojinhao.R;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 挖宝动画
 */

public class DigAnimateView extends RelativeLayout {

    ImageView goldCoin1, goldCoin2, goldCoin3;
    TextView numText1, numText2, numText3;
    ImageView carView, treasureBox;
    /**
     * startWalk and digItem check these before subscribing; stopTimers and release dispose and
     * null them.
     */
    Disposable walkSubscription, digSubscription;

    /**
     * Pixels moved per 15 ms walk tick. It is doubled when the car reaches the treasure box.
     */
    public float stepDistance;
    boolean hasTreasure;
    /**
     * Screen x/y pairs from getLocationOnScreen. Only index 0, the x coordinate, is compared.
     */
    int[] carLocation = new int[2];
    int[] goldLocation1 = new int[2], goldLocation2 = new int[2], goldLocation3 = new int[2];
    int[] boxLocation = new int[2];

    OnDragTreasureListener dragTreasureListener;

    AnimationDrawable dragAnimation;
    AnimationDrawable walkAnimation;

    public DigAnimateView(Context context) {
        this(context, null);
    }

    public DigAnimateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigAnimateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_drag_animate_view, this);

        goldCoin1 = (ImageView) findViewById(R.id.gold1);
        goldCoin2 = (ImageView) findViewById(R.id.gold2);
        goldCoin3 = (ImageView) findViewById(R.id.gold3);
        numText1 = (TextView) findViewById(R.id.num1);
        numText2 = (TextView) findViewById(R.id.num2);
        numText3 = (TextView) findViewById(R.id.num3);
        carView = (ImageView) findViewById(R.id.car);
        treasureBox = (ImageView) findViewById(R.id.box);

        walkAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_walk);
        dragAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_drag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            carView.setBackground(walkAnimation);
        } else {
            carView.setBackgroundDrawable(walkAnimation);
        }

        // post() defers these reads to a queued message, by which time the children have normally
        // been laid out, instead of reading them during construction.
        post(new Runnable() {
            @Override
            public void run() {
                goldCoin1.getLocationOnScreen(goldLocation1);
                goldCoin2.getLocationOnScreen(goldLocation2);
                goldCoin3.getLocationOnScreen(goldLocation3);
                treasureBox.getLocationOnScreen(boxLocation);
            }
        });
        //计算步长
        float v = dpToPx(50) * 15;
        float walkTime = ConfigHolder.getConf().digTreasureWalkTime;
        float div = v / (walkTime * 1000);
        stepDistance = new BigDecimal(div).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public void setHasTreasure(boolean hasTreasure) {
        this.hasTreasure = hasTreasure;
        treasureBox.setVisibility(hasTreasure ? View.VISIBLE : View.GONE);
    }

    public void startWalk() {
        // A new walk starts only when there is no stored walk, or when isDisposed() on it returns true.
        if (walkSubscription == null || walkSubscription.isDisposed()) {
            // onSubscribe stores the disposable before the first tick, which onNext relies on to
            // dispose this walk.
            Observable.interval(15L, TimeUnit.MILLISECONDS)
                    .subscribeOn(RxSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            // Once the car's screen x reaches the view width, walking ends for
                            // good. onDragFinished is reported only if a treasure box was set.
                            if (carLocation[0] >= getWidth()) {
                                walkSubscription.dispose();
                                if (dragTreasureListener != null && hasTreasure) {
                                    dragTreasureListener.onDragFinished();
                                }
                            } else {
                                carView.setTranslationX(carView.getX() + stepDistance);
                                carView.getLocationOnScreen(carLocation);

                                // A difference under 10 px also matches items already behind the
                                // car. The else-if chain digs at most one item per tick, in the
                                // order coin 1, 2, 3, then the box.
                                if (goldCoin1.getVisibility() == View.VISIBLE && goldLocation1[0] - carLocation[0] < 10) {
                                    digItem(goldCoin1, 0);
                                } else if (goldCoin2.getVisibility() == View.VISIBLE && goldLocation2[0] - carLocation[0] < 10) {
                                    digItem(goldCoin2, 1);
                                } else if (goldCoin3.getVisibility() == View.VISIBLE && goldLocation3[0] - carLocation[0] < 10) {
                                    digItem(goldCoin3, 2);
                                } else if (treasureBox.getVisibility() == View.VISIBLE && boxLocation[0] - carLocation[0] < 10) {
                                    digItem(treasureBox, 3);
                                    // The box is hidden before walking resumes, so this doubling
                                    // happens once per pass.
                                    stepDistance = stepDistance * 2;
                                }
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            walkSubscription = disposable;

                            if (dragAnimation != null) {
                                dragAnimation.stop();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                carView.setBackground(walkAnimation);
                            } else {
                                carView.setBackgroundDrawable(walkAnimation);
                            }

                            if (walkAnimation != null) {
                                walkAnimation.start();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Indices 0 to 2 map to the three number labels. Any other index, including the box's 3, shows
     * nothing.
     */
    public void showReward(int index, int cashAmount) {
        switch (index) {
            case 0:
                showRewardText(numText1, cashAmount);
                break;
            case 1:
                showRewardText(numText2, cashAmount);
                break;
            case 2:
                showRewardText(numText3, cashAmount);
                break;
        }
    }

    private void showRewardText(TextView numText, int cashAmount) {
        numText.setVisibility(View.VISIBLE);
        numText.setText("+" + cashAmount);
        // Floats the label up 10 px while fading it to alpha 0 over one second.
        numText.animate()
                .translationY(-10)
                .alpha(0f)
                .setDuration(1000)
                .start();
    }

    private void digItem(final ImageView digItem, final int index) {
        // Ignored while a dig is running. Walking is disposed first so the car stays at the item.
        if (digSubscription == null || digSubscription.isDisposed()) {
            walkSubscription.dispose();

            // Ticks every 1 ms and acts only on the tick equal to digTreasureTime times 1000, e.g.
            // tick 2000 for a 2 s dig. Hiding the item keeps the next walk from digging it again.
            Observable.interval(1L, TimeUnit.MILLISECONDS)
                    .subscribeOn(RxSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            if (aLong == ConfigHolder.getConf().digTreasureTime * 1000) {
                                digItem.setVisibility(View.INVISIBLE);
                                digSubscription.dispose();
                                // walkSubscription was disposed when this dig began, so startWalk
                                // does subscribe anew.
                                startWalk();

                                if (dragTreasureListener != null) {
                                    dragTreasureListener.onTreasureCollected(index);
                                }
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            digSubscription = disposable;
                            if (walkAnimation != null) {
                                walkAnimation.stop();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                carView.setBackground(dragAnimation);
                            } else {
                                carView.setBackgroundDrawable(dragAnimation);
                            }
                            if (dragAnimation != null) {
                                dragAnimation.start();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The cast truncates the scaled value instead of rounding it.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void resumeWalking() {
        startWalk();
    }

    /**
     * Unlike release, this keeps both frame animations, so resumeWalking can carry on with them.
     */
    public void stopTimers() {
        if (walkSubscription != null) {
            walkSubscription.dispose();
            walkSubscription = null;
        }
        if (digSubscription != null) {
            digSubscription.dispose();
            digSubscription = null;
        }
    }

    /**
     * Afterwards both animation fields are null, so a later startWalk still moves the car but sets
     * a null background.
     */
    public void release() {
        if (walkSubscription != null) {
            walkSubscription.dispose();
            walkSubscription = null;
        }
        if (digSubscription != null) {
            digSubscription.dispose();
            digSubscription = null;
        }
        if (dragAnimation != null) {
            dragAnimation.stop();
            dragAnimation = null;
        }

        if (walkAnimation != null) {
            walkAnimation.stop();
            walkAnimation = null;
        }
    }

    /**
     * index is 0 to 2 for the coins and 3 for the box.
     */
    public interface OnDragTreasureListener {
        void onTreasureCollected(int index);

        void onDragFinished();
    }

    public void setOnDragTreasureListener(OnDragTreasureListener listener) {
        this.dragTreasureListener = listener;
    }
}
