/*
 * One lazily created instance holds two executors for the whole process. The first is a fixed pool
 * of three threads; the second is a single thread that runs video tasks one at a time, in
 * submission order.
 */
package com.nordezo.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutorManger {
    private static ThreadPoolExecutorManger sInstance;

    /** network requests */
    private final ExecutorService mGeneralExecutor = Executors.newFixedThreadPool(3);
    /** video shows */
    private final ExecutorService mVideoExecutor = Executors.newSingleThreadExecutor();

    private ThreadPoolExecutorManger() {
    }

    public static synchronized ThreadPoolExecutorManger getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManger();
        }
        return sInstance;
    }

    public ExecutorService getGeneralExecutor() {
        return mGeneralExecutor;
    }

    public ExecutorService getVideoExecutor() {
        return mVideoExecutor;
    }
}
