package com.galsaza.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/**
 * Frame animation on an ImageView: shows the given drawables one after another, each for the given
 * time, once or in a loop until stopped.
 */
public class AnimImageView {

    /**
     * Main looper, because the frames are set on the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView view;
    private List<Integer> frames;
    private int index;
    private boolean running;
    private boolean loop;
    private long frameMs;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running || view == null || frames == null || frames.isEmpty())
                return;
            view.setImageResource(frames.get(index));
            index++;
            // With 3 frames and no loop, frames 0, 1 and 2 are shown, then it stops and the last
            // frame stays.
            if (index >= frames.size()) {
                if (!loop) {
                    running = false;
                    return;
                }
                index = 0;
            }
            handler.postDelayed(this, frameMs);
        }
    };

    public void setViewAndFrames(ImageView view, List<Integer> frames) {
        this.view = view;
        this.frames = frames;
        // A running animation goes on with the new frames from the first one.
        index = 0;
    }

    public void start(boolean loop, int frameMs) {
        // While running, a new start is ignored, so loop and frameMs keep their old values.
        if (running)
            return;
        this.loop = loop;
        // At least 1 ms, so a zero or negative time can't post without delay.
        this.frameMs = Math.max(1, frameMs);
        running = true;
        handler.post(next);
    }

    public void stop() {
        running = false;
        // Drops the pending frame; the view keeps the last frame shown.
        handler.removeCallbacks(next);
    }
}
