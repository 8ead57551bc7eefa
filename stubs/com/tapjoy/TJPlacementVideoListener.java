// Stand-in for the ad network SDK (com.tapjoy): not the real SDK; told of a placement's video.
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoComplete(TJPlacement placement);

    void onVideoError(TJPlacement placement, String errorMessage);
}
