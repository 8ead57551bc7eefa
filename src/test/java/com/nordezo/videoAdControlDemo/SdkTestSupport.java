/*
 * Builds a fresh game harness for each SDK test. The constructor resets the SDK's static
 * singleton, flags, channel and platform map by reflection. It also sets every network adapter's
 * status code to 0, mounts external storage, and points both SDK hosts at a new BackEndServer.
 * start() then calls getInstance and init with this object as both listeners, and polls until a
 * block list is loaded and no block is reported not ready. Each listener callback is appended to
 * calls in the order it arrives.
 */
package com.nordezo.videoAdControlDemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.backend.BackEndServer;
import com.nordezo.listener.VideoAggregationEventListener;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.listener.VideoNordeZoInitListener;
import com.nordezo.network.NetworkExecute;
import com.nordezo.platform.Adcolony;
import com.nordezo.platform.ChartboostSDK;
import com.nordezo.platform.TapjoySDK;
import com.nordezo.platform.Unity;
import com.nordezo.platform.Vungle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as a game does, against the back end replacement, with the SDK's static state reset.
 */
class SdkTestSupport implements VideoAggregationEventListener, VideoNordeZoInitListener {
    /**
     * The app key that tests also use to query the stored global config.
     */
    static final String APP_KEY = "demo_appkey";

    final List<String> calls = new ArrayList<String>();
    /**
     * The Activity is created and set up through Robolectric, and it is handed to the SDK as the
     * game's activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    BackEndServer backEnd;
    VideoAdControlSdk sdk;

    /**
     * Construct this before any getInstance call in a test, because it clears static state left by
     * an earlier test's SDK.
     */
    SdkTestSupport() throws Exception {
        setStatic(VideoAdControlSdk.class, "videoAdControlSdk", null);
        setStatic(VideoAdControlSdk.class, "mInitFirst", true);
        setStatic(VideoAdControlSdk.class, "mInitFinish", false);
        setStatic(VideoAdControlSdk.class, "mCacheChannel", null);
        setStatic(VideoAdControlSdk.class, "mPlatformNameHashMap", new HashMap<String, AdPlatformInterface>());
        setStatic(NetworkExecute.class, "sInstance", null);
        BlockConfigManager.blockConfigBeanList = null;
        BlockConfigManager.globalConfigBean = null;
        // A chained assignment that sets all five adapter status codes to 0.
        Vungle.statusCode = Unity.statusCode = Adcolony.statusCode = ChartboostSDK.statusCode = TapjoySDK.statusCode = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backEnd = new BackEndServer(0, "stubs/backend-data.json");
        // Both hosts point at the replacement server, so config requests and posted events both
        // reach it.
        VideoNordeZoPlatformConfiguration.HOST = backEnd.getUrl();
        VideoNordeZoPlatformConfiguration.POST_HOST = backEnd.getUrl();
    }

    /** getInstance and init, then waits for every network to be ready. */
    SdkTestSupport start() {
        sdk = VideoAdControlSdk.getInstance(activity, APP_KEY, this);
        sdk.init(activity, this);
        // The null check short-circuits, so the readiness scan only runs once a block list has
        // been loaded.
        waitFor(() -> BlockConfigManager.blockConfigBeanList != null
                && BlockConfigManager.getInstance().getNotReadyPlatform().isEmpty());
        return this;
    }

    /** A network adapter's listener that notes the name of each call. */
    static VideoEventListener recorder(List<String> calls) {
        // The same recording proxy as the request listener: each call's name is added, and null is
        // returned.
        return (VideoEventListener) Proxy.newProxyInstance(VideoEventListener.class.getClassLoader(),
                new Class<?>[]{VideoEventListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
    }

    /**
     * Only works on static fields, since the value is set with a null receiver. setAccessible
     * reaches private fields.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, while the SDK's executors work, until done. */
    static void waitFor(BooleanSupplier done) {
        // Allows up to 500 rounds of idling plus a 10 ms sleep, about five seconds in total. The
        // condition is checked after each idle, so work posted to the main thread runs first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    @Override
    public void onVideoReady() {
        calls.add("onVideoReady");
    }

    @Override
    public void onAdClose(Activity activity, String ourBlockId, boolean isComplete) {
        // The block id and completion flag go into the one string, so a test can match the whole
        // close event.
        calls.add("onAdClose " + ourBlockId + " " + isComplete);
    }

    @Override
    public void onPlayFailed() {
        calls.add("onPlayFailed");
    }

    @Override
    public void onRequestSuccess() {
        calls.add("onRequestSuccess");
    }

    @Override
    public void onInitFinished() {
        calls.add("onInitFinished");
    }

    @Override
    public void onInitFailed() {
        calls.add("onInitFailed");
    }
}
