/*
 * Exercises OAuthMachine through SignInMachine, and BaseRequest through GetRequest, against a
 * local HttpServer. The server records each request's a_meta and p_meta headers and client port.
 * Its "/flaky" path drops the first connection and then answers after two seconds, "/slow" answers
 * after two seconds, and every other path answers "hello" at once. A new server starts on a free
 * loopback port before each test, and after each test it is stopped and CASUAL_GAME is reset.
 */
package com.s1.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.OAuthMachine;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.request.HttpResult;
import com.s1.lib.stub.SignInServer;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** S1, the OAuth flow, and S2, one HTTP request, as the platform's callers subclass them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLibraryTest {
    private final List<String> metaHeaders = new ArrayList<String>();
    private final List<Integer> clientPorts = new ArrayList<Integer>();
    private final AtomicInteger flakyHits = new AtomicInteger();
    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves each request on its own thread, so a sleeping handler does not hold
        // up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // getFirst returns null for a missing header, so a request without meta headers
            // records "null|null".
            metaHeaders.add(exchange.getRequestHeaders().getFirst("a_meta") + "|" + exchange.getRequestHeaders().getFirst("p_meta"));
            clientPorts.add(exchange.getRemoteAddress().getPort());
            boolean flaky = exchange.getRequestURI().getPath().equals("/flaky");
            // getAndIncrement returns 0 only on the first hit, so only the first flaky request is
            // closed with no response.
            if (flaky && flakyHits.getAndIncrement() == 0) {
                exchange.close();
                return;
            }
            if (flaky || exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            // The length of 5 matches the bytes of "hello" that follow.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // CASUAL_GAME is static, and clearing it keeps the casual-game test from affecting the
        // others.
        SkynetConfig.CASUAL_GAME = false;
    }

    private static BlockingQueue<String> listen(OAuthMachine machine) {
        // With capacity 1, a second callback would make add throw IllegalStateException inside the
        // machine, so each test can expect only one outcome.
        BlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
        machine.setListener(new OAuthMachine.OAuthCallback() {
            @Override
            public void onError(ServerError error) {
                outcome.add("error " + error.err_code + " " + error.err_detail);
            }

            @Override
            public void onAccessToken(String token, String secret) {
                // Records the calling thread's name so the test can check which thread delivered
                // the token.
                outcome.add(Thread.currentThread().getName() + " " + token + " " + secret);
            }
        });
        return outcome;
    }

    @Test
    public void theFlowRunsOnItsThreadToTheAccessToken() throws Exception {
        SignInServer signIn = SignInServer.start(0);
        SignInMachine machine = new SignInMachine("http://127.0.0.1:" + signIn.port() + "/");
        BlockingQueue<String> outcome = listen(machine);
        machine.start();
        // The answer splits into the thread name, token and secret. The last body must be exactly
        // those values form-encoded.
        String[] answer = outcome.poll(10, TimeUnit.SECONDS).split(" ");
        signIn.stop();
        assertEquals("oauth_thread", answer[0]);
        assertEquals("oauth_token=" + answer[1] + "&oauth_token_secret=" + answer[2], machine.lastBody);
    }

    @Test
    public void aBodyThatDoesNotParseIsAnErrorAndAShutMachineCannotStart() throws Exception {
        SignInMachine machine = new SignInMachine(baseUrl);
        BlockingQueue<String> outcome = listen(machine);
        machine.start();
        // The plain "hello" body is not a token response, so it comes back as an error with code
        // -1 and the body as its detail.
        assertEquals("error -1 hello", outcome.poll(10, TimeUnit.SECONDS));
        machine.shutdown();
        try {
            machine.start();
            fail("a shut machine started");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void executeFoldsTheResponseIntoAResultOnce() throws Exception {
        GetRequest request = new GetRequest(baseUrl + "page");
        HttpResult result = request.execute();
        assertEquals(200, result.statusCode);
        assertEquals("text/plain", result.contentType);
        assertEquals(5, result.contentLength);
        assertEquals("hello", GetRequest.body(result));
        assertFalse(result.failed);
        try {
            request.execute();
            fail("a request ran twice");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aRetryPolicyGetsThreeAttemptsAtMost() {
        GetRequest request = new GetRequest(baseUrl + "page");
        List<HttpResult> asked = new ArrayList<HttpResult>();
        request.retryPolicy = result -> asked.add(result);
        HttpResult last = request.execute();
        assertEquals(3, metaHeaders.size());
        assertEquals(asked.get(2), last);
        assertEquals("each attempt gives its connection back", 1, new HashSet<Integer>(clientPorts).size());
    }

    @Test
    public void aFailedAttemptsTimeoutDoesNotCutTheNextAttemptShort() throws Exception {
        GetRequest request = new GetRequest(baseUrl + "flaky");
        // The first attempt fails because the connection is dropped. The policy then advances the
        // clock 400 ms and asks for a retry only that once.
        request.timeout = 500;
        List<HttpResult> asked = new ArrayList<HttpResult>();
        request.retryPolicy = result -> {
            asked.add(result);
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            return asked.size() == 1;
        };
        DefaultHttpClient client = new DefaultHttpClient();
        // With a retry handler set to zero retries, the client does not resend the dropped request
        // itself, so only the retry policy retries.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        BlockingQueue<HttpResult> result = new ArrayBlockingQueue<HttpResult>(1);
        new Thread(() -> result.add(request.executeWithClient(client))).start();
        Thread.sleep(300);
        // 400 ms plus 200 ms is 600 ms after the first attempt started, which is past the 500 ms
        // timeout. The second attempt is only 200 ms in, so it must not be timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        HttpResult last = result.poll(10, TimeUnit.SECONDS);
        assertTrue(asked.get(0).failed);
        assertFalse(last.timedOut);
        assertEquals("hello", GetRequest.body(last));
    }

    @Test
    public void aSlowServerTimesTheRequestOut() throws Exception {
        GetRequest request = new GetRequest(baseUrl + "slow");
        request.timeout = 500;
        BlockingQueue<HttpResult> result = new ArrayBlockingQueue<HttpResult>(1);
        new Thread(() -> result.add(request.execute())).start();
        Thread.sleep(300);
        // The server sleeps two seconds, while one second of looper time passes the 500 ms
        // timeout, so the result is marked timedOut.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(result.poll(10, TimeUnit.SECONDS).timedOut);
    }

    @Test
    public void aCasualGameSendsMetaHeadersToThePlatformUrlsOnly() {
        SkynetConfig.CASUAL_GAME = true;
        SkynetConfig.SKYNET_PAYMENT_URL = baseUrl + "pay/";
        // A LinkedHashMap keeps insertion order, so the header value is "a=1;b=2".
        Map<String, String> meta = new LinkedHashMap<String, String>();
        meta.put("a", "1");
        meta.put("b", "2");
        SkynetCache.get().put("a_meta", meta);
        SkynetCache.get().put("p_meta", meta);
        new GetRequest(baseUrl + "pay/order").execute();
        new GetRequest(baseUrl + "page").execute();
        // Only the URL under the payment prefix carries both meta headers, while the plain page
        // sends neither.
        assertEquals("[a=1;b=2|a=1;b=2, null|null]", metaHeaders.toString());
    }
}
