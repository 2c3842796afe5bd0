package com.melsabex.aline.Unit.Other;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the given drawable frames in an ImageView, frameMillis each. It starts by itself once the
 * caller's current work on the main thread is done, so a listener set right after construction
 * hears the start. isRepeat false plays the frames once and then reports the end.
 */
public class CustomFrameAnimation {

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationRepeat();

        void onAnimationEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final int[] frames;
    private final int frameMillis;
    private final boolean isRepeat;
    private AnimationListener animationListener;
    private int index = 0;

    public CustomFrameAnimation(ImageView imageView, int[] frames, int frameMillis, boolean isRepeat) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameMillis = frameMillis;
        this.isRepeat = isRepeat;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (animationListener != null) {
                    animationListener.onAnimationStart();
                }
                nextFrame();
            }
        });
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    private void nextFrame() {
        if (index == frames.length) {
            if (!isRepeat) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
                return;
            }
            index = 0;
            if (animationListener != null) {
                animationListener.onAnimationRepeat();
            }
        }
        imageView.setImageResource(frames[index++]);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextFrame();
            }
        }, frameMillis);
    }
}
