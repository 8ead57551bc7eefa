/*
 * Each test starts the SDK afresh through SdkTestSupport against its stub back end, records
 * listener calls in game.calls, and stops the back end afterwards. The six network tests share
 * showsAndPreloadsAgain. The other tests force the not-ready, early-close, unconnected and
 * show-limit branches through static switches on stub classes or direct database updates.
 */
package com.nordezo.videoAdControlDemo;

import static com.nordezo.videoAdControlDemo.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.lib.utils.ThreadPoolExecutorManger;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.TapjoySDK;
import com.nordezo.platform.Unity;
import com.tapjoy.TJPlacement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J4: a rewarded video shown on each of the six networks, and the branches that the show rests on. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkShowTest {
    private SdkTestSupport game;

    @Before
    public void startSdk() throws Exception {
        game = new SdkTestSupport().start();
        // Drops the calls recorded during start, so each test sees only its own.
        game.calls.clear();
    }

    @After
    public void stopBackEnd() {
        game.backEnd.stop();
    }

    /**
     * Status 2 is "ready" in BasePlatform's code list. The block must be ready, close as complete
     * and count one impression, then load again and be ready a second time.
     */
    private void showsAndPreloadsAgain(String network, String block) {
        BasePlatform adapter = (BasePlatform) VideoAdControlSdk.getPlatformInterface(network);
        assertEquals(2, adapter.getStatusCode(block));
        game.sdk.show(game.activity, block);
        waitFor(() -> game.calls.contains("onAdClose " + block + " true"));
        // A fresh database starts the count at 0, so one show gives 1, read back as text.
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
        // Adcolony is also checked through the network's own zone id rather than our block id.
        assertTrue(((BasePlatform) VideoAdControlSdk.getPlatformInterface("Adcolony")).getCacheReady(game.activity, "adcolony_zone"));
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
    public void aVideoClosedBeforeItsEndIsNotRewarded() {
        // Static flags on the stub networks make the next ad close early, so both closes must
        // report false.
        AppLovinIncentivizedInterstitial.userClosesNextAdEarly = true;
        TJPlacement.userClosesNextAdEarly = true;
        game.sdk.show(game.activity, "applovin_block");
        game.sdk.show(game.activity, "tapjoy_block");
        waitFor(() -> game.calls.contains("onAdClose applovin_block false") && game.calls.contains("onAdClose tapjoy_block false"));
    }

    @Test
    public void aBlockWithNoReadyNetworkReportsPlayFailed() {
        Unity.statusCode = 1;
        game.sdk.show(game.activity, "unity_block");
        // The assertion follows show with no wait, so onPlayFailed must arrive before show
        // returns, and it must be the only call.
        assertEquals("[onPlayFailed]", game.calls.toString());
    }

    @Test
    public void tapjoyShownBeforeItHasConnectedReportsPlayFailed() throws Exception {
        // A separate list keeps this adapter's calls apart from the game's listener, and
        // copy-on-write tolerates writes from other threads.
        List<String> calls = new CopyOnWriteArrayList<String>();
        TapjoySDK tapjoy = new TapjoySDK();
        tapjoy.preload(game.activity, "tapjoy_sdk_key", "Reward_VideoAd", "", "tapjoy_block", SdkTestSupport.recorder(calls));
        tapjoy.show(game.activity, "Reward_VideoAd", "tapjoy_block");
        // Waiting on an empty task submitted to the single-thread video executor means every task
        // queued before it has run.
        ThreadPoolExecutorManger.getInstance().getVideoExecutor().submit(() -> { }).get();
        assertEquals("[onPlayFailed]", calls.toString());
    }

    @Test
    public void anAdapterWithNothingReadyReportsPlayFailed() {
        game.sdk.show(game.activity, "unity_block");
        // One main-looper task runs, then calls are cleared so only the direct adapter show is
        // judged; 4 is the failed status.
        shadowOf(Looper.getMainLooper()).runOneTask();
        BasePlatform unity = (BasePlatform) VideoAdControlSdk.getPlatformInterface("Unity");
        game.calls.clear();
        unity.show(game.activity, "unity_placement", "unity_block");
        assertEquals("[onPlayFailed]", game.calls.toString());
        assertEquals(4, unity.getStatusCode("unity_block"));
    }

    @Test
    public void aBlockAtItsShowLimitShowsNothing() {
        // Three increments take the count from 0 to 3, which the test treats as this block's
        // limit; the ready video stays unused at status 2.
        for (int i = 0; i < 3; i++) {
            VideoAggregationInfoDB.updateShowLimitBean("vungle_block");
        }
        game.sdk.show(game.activity, "vungle_block");
        waitFor(() -> true);
        assertEquals("[onPlayFailed]", game.calls.toString());
        assertEquals(2, ((BasePlatform) VideoAdControlSdk.getPlatformInterface("Vungle")).getStatusCode("vungle_block"));
    }
}
