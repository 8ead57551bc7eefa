/*
 * run drives three sections in order. The first is the video ad SDK against a stub back end; the
 * second is a game activity's pay, statistics and share calls; the third is the platform library's
 * GET request and OAuth sign-in against a stub server. Each section prints what the stubs and
 * callbacks received, and nothing is asserted. runUntil lets asynchronous work finish by idling
 * the main looper between short sleeps.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dsstate.v2.DsStateV2API;
import com.nordezo.backend.BackEndServer;
import com.nordezo.listener.VideoAggregationEventListener;
import com.nordezo.listener.VideoNordeZoInitListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.nordezo.videoAdControlDemo.VideoNordeZoPlatformConfiguration;
import com.pelrorix.pol2.ledouSdkActivity;
import com.s1.lib.GetRequest;
import com.s1.lib.SignInMachine;
import com.s1.lib.internal.OAuthMachine;
import com.s1.lib.internal.ServerError;
import com.s1.lib.request.HttpResult;
import com.s1.lib.stub.SignInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * README's example, not a test: runs each part from its real entry point, with Robolectric as the host,
 * and prints what comes back. mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The seven blocks the SDK section waits on and then shows, in this order.
     */
    private static final String[] BLOCKS = {"vungle_block", "unity_block", "adcolony_block", "applovin_block",
            "chartboost_block", "tapjoy_block", "shared_block"};
    /**
     * Collects block ids from onAdClose; runUntil polls this list to tell when a shown ad has
     * closed before the next show.
     */
    private final List<String> closed = new ArrayList<String>();

    @Test
    public void run() throws Exception {
        videoAdSdk();
        gameActivity();
        platformLibrary();
    }

    /** Lets the main looper and the SDK's threads work until done. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds, each checking done, idling Robolectric's main looper and
        // sleeping 10 ms, about 5 s in all. It returns without notice when done never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void videoAdSdk() throws Exception {
        System.out.println("== 1. Video ad SDK");
        BackEndServer backEnd = new BackEndServer(0, "stubs/backend-data.json");
        // Both host fields point at the stub back end and are set before the SDK is created.
        VideoNordeZoPlatformConfiguration.HOST = backEnd.getUrl();
        VideoNordeZoPlatformConfiguration.POST_HOST = backEnd.getUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAdControlSdk sdk = VideoAdControlSdk.getInstance(activity, "demo_appkey", new VideoNordeZoInitListener() {
            @Override
            public void onInitFinished() {
                System.out.println("onInitFinished, adsList " + VideoAdControlSdk.adsList);
            }

            @Override
            public void onInitFailed() {
                System.out.println("onInitFailed");
            }
        });
        sdk.init(activity, new VideoAggregationEventListener() {
            @Override
            public void onVideoReady() {
                System.out.println("onVideoReady");
            }

            @Override
            public void onAdClose(Activity activity, String ourBlockId, boolean isComplete) {
                System.out.println("onAdClose(" + activity + ", " + ourBlockId + ", " + isComplete + ")");
                closed.add(ourBlockId);
            }

            @Override
            public void onPlayFailed() {
                System.out.println("onPlayFailed");
            }

            @Override
            public void onRequestSuccess() {
                System.out.println("onRequestSuccess");
            }
        });
        // Waits until every one of the seven blocks reports a cached video, or until runUntil
        // gives up.
        runUntil(() -> {
            for (String block : BLOCKS) {
                if (!sdk.getCacheReady(activity, block)) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("config from the back end: lifeCycle " + sdk.getConfig().lifeCycle);
        for (String block : BLOCKS) {
            System.out.println("getCacheReady(" + block + ") = " + sdk.getCacheReady(activity, block) + "; show");
            sdk.show(activity, block);
            // Each show waits for its own close, so one ad's callbacks finish before the next ad
            // starts.
            runUntil(() -> closed.contains(block));
        }
        System.out.println("show(no_such_block)");
        sdk.show(activity, "no_such_block");
        // A condition that never holds makes runUntil spend its full 500 rounds, roughly 5 s. That
        // gives the unknown-block show and any pending analytics time to reach the back end before
        // its events are read.
        runUntil(() -> false);
        System.out.println(backEnd.getEvents().size() + " analytics events at the back end:");
        for (String event : backEnd.getEvents()) {
            System.out.println("  " + event);
        }
        sdk.onDestroy();
        backEnd.stop();
    }

    private void gameActivity() {
        System.out.println("== 2. Game activity");
        ledouSdkActivity game = Robolectric.buildActivity(ledouSdkActivity.class).setup().get();
        game.PayProduct("gem_pack");
        // Runs whatever PayProduct left queued on the main looper before the next calls.
        shadowOf(Looper.getMainLooper()).idle();
        game.DLogRoundFlow(7, 2, 900, 65, 1);
        game.shareWithText("I scored 900");
        System.out.println("Unity received: " + UnityPlayer.MESSAGES);
        System.out.println("statistics rounds: " + DsStateV2API.ROUNDS);
        // The share call shows up as a chooser intent; its EXTRA_INTENT holds the send intent
        // carrying the text.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started: " + chooser.getAction() + " \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\" around "
                + send.getAction() + " " + send.getType() + " \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\"");
    }

    private void platformLibrary() throws Exception {
        System.out.println("== 3. Platform library");
        SignInServer signIn = SignInServer.start(0);
        // start(0) leaves the choice of port to the stub server, so the base URL is built from the
        // port it reports.
        String baseUrl = "http://127.0.0.1:" + signIn.port() + "/";
        HttpResult result = new GetRequest(baseUrl + "request_token").execute();
        System.out.println("BaseRequest: status " + result.statusCode + ", type " + result.contentType + ", length "
                + result.contentLength + ", timedOut " + result.timedOut + ", body " + GetRequest.body(result));
        SignInMachine machine = new SignInMachine(baseUrl);
        // Capacity 1 holds the first callback; a second callback would make add throw
        // IllegalStateException on the callback's thread.
        BlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
        machine.setListener(new OAuthMachine.OAuthCallback() {
            @Override
            public void onError(ServerError error) {
                outcome.add("onError " + error.err_code + " " + error.err_detail);
            }

            @Override
            public void onAccessToken(String token, String secret) {
                // The thread name shows which thread delivered the callback.
                outcome.add("onAccessToken on " + Thread.currentThread().getName() + ": token " + token + ", secret " + secret);
            }
        });
        machine.start();
        // poll gives null after 10 s with no callback, which prints as "OAuthMachine: null".
        System.out.println("OAuthMachine: " + outcome.poll(10, TimeUnit.SECONDS));
        signIn.stop();
    }
}
