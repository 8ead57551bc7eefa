/*
 * Follows a request from start to success or failure, plus config completion per app key.
 */
package com.nordezo.listener;

public interface VideoNordeZoRequestStateListener {
    void onRequestSuccess();

    void onRequestStart();

    void onRequestFailed();

    void onConfigRequestFinished(String ourAppkey);
}
