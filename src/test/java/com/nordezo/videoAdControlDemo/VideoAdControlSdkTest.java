/*
 * Drives the SDK end to end through SdkTestSupport and its back-end replacement. It covers
 * start-up checks, config download and preloading, offline reuse of the stored config, event
 * posting, the connectivity broadcast, lifecycle forwarding and preload retries. Each test creates
 * its own harness. When a test uses several harnesses, it stops the earlier back ends itself, and
 * the @After method stops the one left in game.
 */
package com.nordezo.videoAdControlDemo;

import static com.nordezo.videoAdControlDemo.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.retry.VideoRetryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** J1, J2, J3, J5, J6, J7, J8: the SDK as a game drives it. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdControlSdkTest {
    /**
     * stopBackEnd reads this field, so every test must assign it before it can fail.
     */
    private SdkTestSupport game;

    @After
    public void stopBackEnd() {
        game.backEnd.stop();
    }

    @Test
    public void startListsTheBundledNetworksAndRefusesAnEmptyAppKeyOrUnwritableStorage() throws Exception {
        game = new SdkTestSupport();
        try {
            // An empty app key is rejected with IllegalArgumentException before any callback.
            VideoAdControlSdk.getInstance(game.activity, "", game);
            throw new AssertionError("an empty app key was taken");
        } catch (IllegalArgumentException expected) {
        }
        game.backEnd.stop();
        game = new SdkTestSupport();
        VideoAdControlSdk.getInstance(game.activity, SdkTestSupport.APP_KEY, game);
        // getInstance alone, without init, reports onInitFinished.
        assertEquals("[onInitFinished]", game.calls.toString());
        // The list of bundled networks is a comma-joined string with a trailing comma.
        assertEquals("Vungle,Unity,Adcolony,Applovin,Chartboost,", VideoAdControlSdk.adsList);
        game.backEnd.stop();
        game = new SdkTestSupport();
        // Storage is unmounted after the constructor, which mounted it, so getInstance reports
        // onInitFailed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        VideoAdControlSdk.getInstance(game.activity, SdkTestSupport.APP_KEY, game);
        assertEquals("[onInitFailed]", game.calls.toString());
    }

    @Test
    public void initStoresTheConfigAndPreloadsUntilReady() throws Exception {
        game = new SdkTestSupport().start();
        assertTrue(game.calls.contains("onRequestSuccess"));
        assertTrue(game.calls.contains("onVideoReady"));
        assertEquals("1800000", game.sdk.getConfig().lifeCycle);
        // All seven blocks from the back-end data are stored, and each new show-limit row starts
        // with impression "0".
        assertEquals(7, VideoAggregationInfoDB.queryBlockConfigConfig().size());
        assertEquals("0", VideoAggregationInfoDB.queryShowLimit("unity_block").impression);
        assertTrue(game.sdk.getCacheReady(game.activity, "unity_block"));
        assertFalse(game.sdk.getCacheReady(game.activity, "no_such_block"));
    }

    @Test
    public void withTheBackEndDownTheStoredConfigIsUsed() throws Exception {
        // This first run stores the config in the database, which the later harness in this test
        // still sees. Its back end is then stopped.
        new SdkTestSupport().start().backEnd.stop();
        game = new SdkTestSupport();
        // The second back end is stopped before init, so no download can succeed. Readiness and
        // the seven blocks must therefore come from the stored config.
        game.backEnd.stop();
        VideoAdControlSdk sdk = VideoAdControlSdk.getInstance(game.activity, SdkTestSupport.APP_KEY, game);
        sdk.init(game.activity, game);
        waitFor(() -> sdk.getCacheReady(game.activity, "tapjoy_block"));
        assertFalse(game.calls.contains("onRequestSuccess"));
        assertEquals(7, BlockConfigManager.blockConfigBeanList.size());
    }

    @Test
    public void eventsArriveAtTheBackEnd() throws Exception {
        game = new SdkTestSupport().start();
        // Waits for an event of type "7" before reading the log. The type "15" event is asserted
        // with an empty block id and the fixed channel id.
        waitFor(() -> game.backEnd.getEvents().toString().contains("\"eventType\":\"7\""));
        String events = game.backEnd.getEvents().toString();
        assertTrue(events, events.contains("\"appKey\":\"demo_appkey\",\"channelId\":\"CURRENT00000\",\"blockId\":\"\",\"eventType\":\"15\""));
        assertTrue(events, events.contains("\"eventType\":\"5\""));
    }

    @Test
    public void theConnectivityBroadcastSyncsWhenThereIsNoConfig() throws Exception {
        game = new SdkTestSupport();
        ConnectivityManager connectivity = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes init run with no connection, so no global config is
        // stored until the broadcast below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoAdControlSdk sdk = VideoAdControlSdk.getInstance(game.activity, SdkTestSupport.APP_KEY, game);
        sdk.init(game.activity, game);
        assertFalse(VideoAggregationInfoDB.queryGlobalConfigIsExist(SdkTestSupport.APP_KEY));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // After the network is restored, the connectivity broadcast alone triggers the sync that
        // reports onRequestSuccess and stores the config.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> game.calls.contains("onRequestSuccess"));
        assertTrue(VideoAggregationInfoDB.queryGlobalConfigIsExist(SdkTestSupport.APP_KEY));
    }

    @Test
    public void lifecycleReachesTheNetworksAndOnDestroyUnregistersTheReceiver() throws Exception {
        game = new SdkTestSupport().start();
        Intent connectivityChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Waits until exactly one receiver is registered for the connectivity action. onDestroy
        // must bring the count back to 0.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivityChange).size() == 1);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Calling init with a recreated activity must make the networks use it, as the "onStart"
        // log entry naming that activity shows.
        game.sdk.init(recreated, game);
        game.sdk.onStart();
        game.sdk.onResume();
        game.sdk.onPause();
        game.sdk.onStop();
        game.sdk.onDestroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivityChange).size());
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each log entry is reduced to its tag plus the first word of its message, which is
            // the form the expected calls below take.
            calls.add(item.tag + " " + item.msg.split(" ")[0]);
        }
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("onStart " + recreated)));
        for (String call : new String[]{"Chartboost onStart", "VunglePub onResume", "AdColony resume", "UnityAds changeActivity",
                "Chartboost onResume", "VunglePub onPause", "AdColony pause", "Chartboost onPause", "Chartboost onStop",
                "Tapjoy onActivityStop", "PingcooVideo destory", "Chartboost onDestroy"}) {
            assertTrue(call, calls.contains(call));
        }
    }

    @Test
    public void retryPreloadsTheNamedNetworkThreeTimesAtMost() throws Exception {
        game = new SdkTestSupport().start();
        List<String> ready = new ArrayList<String>();
        VideoEventListener listener = SdkTestSupport.recorder(ready);
        VideoRetryManager retryManager = new VideoRetryManager();
        // Four requests for Unity, with the main looper idled after each, yield only three
        // onVideoReady calls.
        retryManager.setPlatformParams(game.activity, "unity_game", "unity_block", "unity_placement", "", listener);
        for (int i = 0; i < 4; i++) {
            retryManager.generatePlatformRequest("Unity");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[onVideoReady, onVideoReady, onVideoReady]", ready.toString());
        // The cap reached for Unity does not stop a request for Vungle, which still delivers a
        // fourth onVideoReady.
        retryManager.generatePlatformRequest("Vungle");
        waitFor(() -> ready.size() > 3);
    }
}
