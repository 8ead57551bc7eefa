/*
 * Runs ledouSdkActivity under Robolectric and checks what it hands to Skynet, UnityPlayer and
 * DsStateV2API. All three expose static fields that record calls, such as the settings, the
 * activities paused or resumed, the messages sent to Unity, and the rounds logged. Because these
 * fields are static, each test resets the paid flag and clears the Unity messages afterwards.
 */
package com.pelrorix.pol2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dsstate.v2.DsStateV2API;
import com.dsstate.v2.vo.RoundVo;
import com.skynet.android.Skynet;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** L1 to L4: the game activity as Android starts it and as the Unity scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class LedouSdkActivityTest {
    /**
     * setup() drives the activity through create, start and resume, so each test begins with a
     * resumed activity.
     */
    private final ActivityController<ledouSdkActivity> controller = Robolectric.buildActivity(ledouSdkActivity.class).setup();
    private final ledouSdkActivity activity = controller.get();

    @After
    public void unpaid() {
        // The paid flag is static, so a payment test that sets it to true would otherwise affect
        // the next test.
        Skynet.setPaid(false);
        UnityPlayer.MESSAGES.clear();
    }

    @Test
    public void startInitialisesSkynetAndForwardsTheLifecycle() {
        // Idling the main looper lets work posted during start-up run before the app key, log and
        // resumed activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YOUR_APP_KEY", Skynet.settings.appKey);
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("调用初始化接口成功")));
        assertSame(activity, Skynet.resumed);
        controller.pause().stop();
        assertSame(activity, Skynet.paused);
        assertSame(activity, Skynet.stopped);
    }

    @Test
    public void payProductTellsUnityTheOutcomeWithTheProductId() {
        // With the paid flag false the purchase fails, and with it true the purchase succeeds.
        // Each message to Unity carries the product id passed in.
        activity.PayProduct("gem_pack");
        shadowOf(Looper.getMainLooper()).idle();
        Skynet.setPaid(true);
        activity.PayProduct("coin_pack");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[IdreamSkySDKCallback.onPurchaseFail(gem_pack), IdreamSkySDKCallback.onPurchaseSuccess(coin_pack)]",
                UnityPlayer.MESSAGES.toString());
    }

    @Test
    public void roundFlowReachesTheStatisticsSdk() {
        activity.DLogRoundFlow(7, 2, 900, 65, 1);
        // Reads the most recent round. The five arguments must come back in order as battle id,
        // type, score, time and result.
        RoundVo round = DsStateV2API.ROUNDS.get(DsStateV2API.ROUNDS.size() - 1);
        assertEquals("7 2 900 65 1", round.getBattleID() + " " + round.getBattleType() + " " + round.getRoundScore() + " "
                + round.getRoundTime() + " " + round.getResult());
    }

    @Test
    public void shareWithTextStartsAChooserForPlainText() {
        activity.shareWithText("I scored 900");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps an ACTION_SEND intent whose text is the string passed in.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("I scored 900", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
