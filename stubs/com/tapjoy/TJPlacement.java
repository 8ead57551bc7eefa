// Stand-in for the ad network SDK (com.tapjoy): not the real SDK; a placement whose content request
// always fills. Answers are posted to the main looper (also when called from another thread).
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    /** Set by a test: the user closes the next video before its end. */
    public static volatile boolean userClosesNextAdEarly;

    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private volatile boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public void requestContent() {
        post(new Runnable() {
            @Override
            public void run() {
                contentReady = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Plays the content's video to the end, unless the user closes it early; the content is used up
     * until the next requestContent.
     */
    public void showContent() {
        post(new Runnable() {
            @Override
            public void run() {
                contentReady = false;
                boolean early = userClosesNextAdEarly;
                userClosesNextAdEarly = false;
                listener.onContentShow(TJPlacement.this);
                videoListener.onVideoStart(TJPlacement.this);
                if (!early) {
                    videoListener.onVideoComplete(TJPlacement.this);
                }
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
