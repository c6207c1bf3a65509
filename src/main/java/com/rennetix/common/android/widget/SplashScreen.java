package com.rennetix.common.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rennetix.common.android.R;
import com.rennetix.common.android.util.WidgetUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Image view that stays up for at least minTime milliseconds after it first becomes actually
 * visible on screen.
 */
public class SplashScreen extends LAImageView {

    public interface SplashScreenListener {
        void onShown();
        void onHidden();
    };

    // extra milliseconds added to the minimum display time
    private static final long BUFFER = 5;

    private SplashScreenListener listener;

    private int minTime = 0;
    private long visibleTime = 0;

    private Timer timer;

    public SplashScreen(Context context) {
        super(context);
        init(context, null);
    }

    public SplashScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SplashScreen);
        if (typedArray.hasValue(R.styleable.SplashScreen_minTime)) {
            setMinTime(typedArray.getInteger(R.styleable.SplashScreen_minTime, 0));
        }
        typedArray.recycle();
    }

    public void setListener(SplashScreenListener splashScreenListener) {
        listener = splashScreenListener;
    }

    @Override
    public void onVisibilityChanged(View v, int visibility) {
        if (visibility == View.VISIBLE) {
            waitUntilActuallyVisible();
        }
    }
    /**
     * Checks whether any part of the view lies within its visible rect. If so, notes the
     * time and notifies the listener; otherwise resets a timer and checks again later.
     */
    private void waitUntilActuallyVisible() {
        Rect bounds = new Rect();
        getHitRect(bounds);
        // This is false while the view is fully clipped or off screen. It is then polled every 200
        // ms on a Timer thread, and onShown is posted so it runs on the UI thread. Polling stops
        // once the view is detached; attaching it again makes it visible and starts over.
        if (getLocalVisibleRect(bounds)) {
            visibleTime = System.currentTimeMillis();
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShown();
                    }
                });
            }
        } else if (isAttachedToWindow()) {
            // Cancel any earlier timer so only one poll is pending at a time.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitUntilActuallyVisible();
                }
            }, 200);
        }
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public void dismiss() {
        long curTime = System.currentTimeMillis();
        // For example, visible at 1000, dismissed at 1800, minTime 2000: diff = 795, so the view
        // hides 1205 ms later, at about 3005. If the view never became visible, visibleTime is 0,
        // diff is huge, and it hides at once.
        long diff = curTime - visibleTime - BUFFER;
        if (diff < minTime) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissNow();
                }
            }, minTime - diff);
        } else {
            dismissNow();
        }
    }

    public void dismissNow() {
        if (timer != null) {
            timer.cancel();
        }
        // A view that is already hidden is skipped, so repeated calls do nothing.
        if (getVisibility() == View.VISIBLE) {
            if (WidgetUtils.isOnUIThread()) {
                dismissOnUIThread();
            } else {
                // Calls from a Timer thread are posted, because view changes must run on the UI
                // thread.
                post(new Runnable() {
                    public void run() {
                        // An earlier posted dismiss may already have run.
                        if (getVisibility() == View.VISIBLE) dismissOnUIThread();
                    }
                });
            }
        }
    }

    private void dismissOnUIThread() {
        setVisibility(GONE);
        // Dropping the drawable releases the image before the view is detached. The parent must be
        // a ViewGroup.
        setImageDrawable(null);
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onHidden();
        }
    }
}
