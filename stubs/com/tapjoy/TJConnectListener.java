// Stand-in for the ad network SDK (com.tapjoy): not the real SDK; told how Tapjoy.connect went.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
