package com.nordezo.videoAdControlDemo;

import static com.nordezo.videoAdControlDemo.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.platform.BasePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: a rewarded video shown on each of the six networks, and the branches that the show rests on. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkShowTest {
    private SdkTestSupport game;

    @Before
    public void startSdk() throws Exception {
        game = new SdkTestSupport().start();
        game.calls.clear();
    }

    @After
    public void stopBackEnd() {
        game.backEnd.stop();
    }

    private void showsAndPreloadsAgain(String network, String block) {
        BasePlatform adapter = (BasePlatform) VideoAdControlSdk.getPlatformInterface(network);
        assertEquals(2, adapter.getStatusCode(block));
        game.sdk.show(game.activity, block);
        waitFor(() -> game.calls.contains("onAdClose " + block + " true"));
        assertEquals("1", VideoAggregationInfoDB.queryShowLimit(block).impression);
        waitFor(() -> game.calls.contains("onVideoReady"));
        assertEquals(2, adapter.getStatusCode(block));
        assertTrue(game.sdk.getCacheReady(game.activity, block));
    }

    @Test
    public void vungle() {
        showsAndPreloadsAgain("Vungle", "vungle_block");
    }

    @Test
    public void unity() {
        showsAndPreloadsAgain("Unity", "unity_block");
    }

    @Test
    public void adcolony() {
        showsAndPreloadsAgain("Adcolony", "adcolony_block");
    }

    @Test
    public void applovin() {
        showsAndPreloadsAgain("Applovin", "applovin_block");
    }

    @Test
    public void chartboost() {
        showsAndPreloadsAgain("Chartboost", "chartboost_block");
    }

    @Test
    public void tapjoy() {
        showsAndPreloadsAgain("Tapjoy", "tapjoy_block");
    }

    @Test
    public void anAdapterWithNothingReadyReportsPlayFailed() {
        game.sdk.show(game.activity, "unity_block");
        shadowOf(Looper.getMainLooper()).runOneTask();
        BasePlatform unity = (BasePlatform) VideoAdControlSdk.getPlatformInterface("Unity");
        game.calls.clear();
        unity.show(game.activity, "unity_placement", "unity_block");
        assertEquals("[onPlayFailed]", game.calls.toString());
        assertEquals(4, unity.getStatusCode("unity_block"));
    }

    @Test
    public void aBlockAtItsShowLimitShowsNothing() {
        for (int i = 0; i < 3; i++) {
            VideoAggregationInfoDB.updateShowLimitBean("vungle_block");
        }
        game.sdk.show(game.activity, "vungle_block");
        waitFor(() -> true);
        assertEquals("[onPlayFailed]", game.calls.toString());
        assertEquals(2, ((BasePlatform) VideoAdControlSdk.getPlatformInterface("Vungle")).getStatusCode("vungle_block"));
    }
}
