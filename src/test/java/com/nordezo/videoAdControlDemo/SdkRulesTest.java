/*
 * Checks the block-config rules in BlockConfigManager and the status handling in ResponseProcessor
 * against a real SDK database in a Robolectric application. Before each test, the SDK's static
 * context is set, the database is checked, and the cached block list is cleared. Each test then
 * either assigns BlockConfigManager.blockConfigBeanList directly or fills storage through
 * saveConfig. Every callback on the request listener is recorded by method name in requestCalls,
 * so a test can assert the exact order of the callbacks.
 */
package com.nordezo.videoAdControlDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nordezo.bean.BlockConfigBean;
import com.nordezo.bean.ThirdPartyVideoPlatformInfoBean;
import com.nordezo.database.DatabaseManager;
import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.network.ResponseProcessor;
import com.nordezo.platform.Unity;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules that showing and preloading rest on: weighted choice, rate gate, show limit, not-ready scan, config save. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so this list starts empty in every
     * test and the whole-list assertions below see only that test's callbacks.
     */
    private final List<String> requestCalls = new ArrayList<String>();
    /**
     * The proxy handler records the method name and returns null whatever the method.
     * ArrayList.add always returns true, so the conditional only makes the lambda an expression.
     */
    private final VideoNordeZoRequestStateListener requestListener = (VideoNordeZoRequestStateListener) Proxy.newProxyInstance(
            VideoNordeZoRequestStateListener.class.getClassLoader(), new Class<?>[]{VideoNordeZoRequestStateListener.class},
            (proxy, method, args) -> requestCalls.add(method.getName()) ? null : null);

    @Before
    public void storage() throws Exception {
        // The SDK's private static context is set by reflection before the database check below,
        // which asserts that the database is usable.
        SdkTestSupport.setStatic(VideoAdControlSdk.class, "mAppContext", RuntimeEnvironment.getApplication());
        assertTrue(new DatabaseManager().checkDatabase());
        // Clears the static block list so that a list assigned by an earlier test cannot carry
        // into this one.
        BlockConfigManager.blockConfigBeanList = null;
    }

    /**
     * Fills only the name and the rate. Every other field, including basePlatform, keeps its
     * default.
     */
    private static ThirdPartyVideoPlatformInfoBean network(String name, String rate) {
        ThirdPartyVideoPlatformInfoBean network = new ThirdPartyVideoPlatformInfoBean();
        network.thirdPartyName = name;
        network.rate = rate;
        return network;
    }

    /**
     * With no networks given, configs is an empty fixed-size list from Arrays.asList.
     */
    private static BlockConfigBean block(String blockId, String rate, String showLimit, ThirdPartyVideoPlatformInfoBean... networks) {
        BlockConfigBean block = new BlockConfigBean();
        block.blockId = blockId;
        block.rate = rate;
        block.showLimit = showLimit;
        block.configs = Arrays.asList(networks);
        return block;
    }

    /**
     * The 200 draws over rates 0, 0.5 and 0.5 must produce exactly {a, b}. This proves that the
     * zero-rate entry is never drawn, while each half-rate entry shows up at least once. The
     * chance of missing one of them is about 2 × 0.5^200.
     */
    @Test
    public void weightedChoiceFollowsTheRates() {
        ThirdPartyVideoPlatformInfoBean none = network("none", "0");
        ThirdPartyVideoPlatformInfoBean a = network("a", "0.5");
        ThirdPartyVideoPlatformInfoBean b = network("b", "0.5");
        Set<String> chosen = new HashSet<String>();
        for (int i = 0; i < 200; i++) {
            chosen.add(BlockConfigManager.choseThirdPartyInfoBean(Arrays.asList(none, a, b)).thirdPartyName);
        }
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), chosen);
        // When the only candidate has rate 0, that same object is returned rather than null. Only
        // an empty list yields null.
        assertSame(none, BlockConfigManager.choseThirdPartyInfoBean(Collections.singletonList(none)));
        assertNull(BlockConfigManager.choseThirdPartyInfoBean(new ArrayList<ThirdPartyVideoPlatformInfoBean>()));
    }

    @Test
    public void theBlockRateGatesTheShow() {
        // A rate of "1" lets the block show. A rate of "0", an empty rate and a block id missing
        // from the list are all refused.
        BlockConfigManager.blockConfigBeanList = Arrays.asList(block("open", "1", "0"), block("closed", "0", "0"),
                block("unrated", "", "0"));
        BlockConfigManager manager = BlockConfigManager.getInstance();
        assertTrue(manager.judgeBlockIsAllow("open"));
        assertFalse(manager.judgeBlockIsAllow("closed"));
        assertFalse(manager.judgeBlockIsAllow("unrated"));
        assertFalse(manager.judgeBlockIsAllow("unknown"));
    }

    @Test
    public void impressionsStopAtTheShowLimitAndZeroMeansNoCap() {
        BlockConfigManager.blockConfigBeanList = Arrays.asList(block("capped", "1", "2"), block("free", "1", "0"));
        BlockConfigManager manager = BlockConfigManager.getInstance();
        // Before any show-limit row exists for the block, the check returns false.
        assertFalse(manager.impressionLimit("capped"));
        VideoAggregationInfoDB.insertShowLimitBean("capped");
        VideoAggregationInfoDB.insertShowLimitBean("free");
        VideoAggregationInfoDB.updateShowLimitBean("capped");
        // As the asserts show, a second insert does not reset the count. After one update the
        // count is 1, which is under the limit of 2, so the check passes.
        VideoAggregationInfoDB.insertShowLimitBean("capped");
        assertTrue(manager.impressionLimit("capped"));
        // This update brings capped to 2, which equals its limit, so it is refused. Three updates
        // on free still pass, because a limit of "0" means no cap.
        VideoAggregationInfoDB.updateShowLimitBean("capped");
        VideoAggregationInfoDB.updateShowLimitBean("free");
        VideoAggregationInfoDB.updateShowLimitBean("free");
        VideoAggregationInfoDB.updateShowLimitBean("free");
        assertFalse(manager.impressionLimit("capped"));
        assertTrue(manager.impressionLimit("free"));
    }

    @Test
    public void theNotReadyScanListsBlocksWithAnAdapterMissingOrNotReady() {
        ThirdPartyVideoPlatformInfoBean ready = network("Unity", "1");
        ready.basePlatform = new Unity();
        // Unity.statusCode is static, so it applies to every Unity adapter. With 2 the ready block
        // is left out of the scan, and with 1 it is listed.
        Unity.statusCode = 2;
        BlockConfigBean noAdapter = block("noAdapter", "1", "0", network("Vungle", "1"));
        BlockConfigBean readyBlock = block("ready", "1", "0", ready);
        // The "off" block has rate 0 and is never listed, even though its network has no adapter.
        // The results keep the order of blockConfigBeanList.
        BlockConfigManager.blockConfigBeanList = Arrays.asList(noAdapter, block("off", "0", "0", network("Vungle", "1")), readyBlock);
        BlockConfigManager manager = BlockConfigManager.getInstance();
        assertEquals(Collections.singletonList(noAdapter), manager.getNotReadyPlatform());
        Unity.statusCode = 1;
        assertEquals(Arrays.asList(noAdapter, readyBlock), manager.getNotReadyPlatform());
    }

    @Test
    public void aMissingOrNonNumericLifeCycleTakesTheDefaultAndAConfigThatDoesNotParseFails() {
        String blocks = "[{\"blockId\":\"b\",\"rate\":\"1\",\"showLimit\":\"0\",\"configs\":[]}]";
        BlockConfigManager manager = BlockConfigManager.getInstance();
        // A lifeCycle of "soon" is not numeric, so the stored value falls back to "1800000". An
        // empty global string falls back the same way.
        manager.saveConfig(RuntimeEnvironment.getApplication(), "{\"lifeCycle\":\"soon\"}", blocks, "key", null, requestListener);
        assertEquals("1800000", VideoAggregationInfoDB.queryGlobalConfig("key").lifeCycle);
        manager.saveConfig(RuntimeEnvironment.getApplication(), "", blocks, "empty", null, requestListener);
        assertEquals("1800000", VideoAggregationInfoDB.queryGlobalConfig("empty").lifeCycle);
        // The block list "[{" does not parse, so no global config is stored under "broken" and the
        // listener gets onRequestFailed instead of onConfigRequestFinished.
        manager.saveConfig(RuntimeEnvironment.getApplication(), "{}", "[{", "broken", null, requestListener);
        assertFalse(VideoAggregationInfoDB.queryGlobalConfigIsExist("broken"));
        assertEquals("[onConfigRequestFinished, onConfigRequestFinished, onRequestFailed]", requestCalls.toString());
    }

    @Test
    public void redirectsClientAndServerErrorsFailTheRequest() throws Exception {
        ResponseProcessor processor = new ResponseProcessor();
        // Redirects, client errors and server errors alike return null and fire onRequestFailed
        // once each. Only the 200 response returns its body and fires onRequestSuccess.
        for (int code : new int[]{302, 404, 503}) {
            assertNull(processor.analysisResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, code, ""), requestListener));
        }
        BasicHttpResponse ok = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        ok.setEntity(new StringEntity("{\"success\":\"true\"}"));
        assertEquals("{\"success\":\"true\"}", processor.analysisResponse(ok, requestListener));
        assertEquals("[onRequestFailed, onRequestFailed, onRequestFailed, onRequestSuccess]", requestCalls.toString());
    }
}
