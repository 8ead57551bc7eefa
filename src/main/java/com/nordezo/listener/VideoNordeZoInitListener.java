/*
 * Reports whether initialisation finished or failed.
 */
package com.nordezo.listener;

public interface VideoNordeZoInitListener {
    void onInitFinished();

    void onInitFailed();
}
