package com.s1.lib.request;

/** Decides whether a request is tried again after the given result. */
public interface RetryPolicy {
    boolean shouldRetry(HttpResult result);
}
