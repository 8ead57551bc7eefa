/*
 * A minimal BaseRequest subclass that sends a plain HttpGet for one fixed URL, with an empty
 * parameter map and the URL's path as the request path. timeout and retryPolicy are
 * package-visible fields, so tests in com.s1.lib can set them before calling execute. body reads a
 * result's whole response stream and decodes it as UTF-8.
 */
package com.s1.lib;

import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.HttpResult;
import com.s1.lib.request.RetryPolicy;
import com.s1.lib.utils.StreamUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** A caller's request: a GET of one URL. */
public class GetRequest extends BaseRequest {
    private final String url;
    /**
     * Defaults to 30 * 1000. The tests lower it to 500 to force or avoid a timeout.
     */
    long timeout = 30 * 1000;
    /**
     * Left null unless a test assigns one.
     */
    RetryPolicy retryPolicy;

    public GetRequest(String url) {
        this.url = url;
    }

    public static String body(HttpResult result) throws IOException {
        return new String(StreamUtils.readBytes(result.responseStream), StandardCharsets.UTF_8);
    }

    @Override
    protected int getRequestType() {
        return 0;
    }

    @Override
    protected HashMap<String, ?> getParams() {
        return new HashMap<String, String>();
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected HttpUriRequest createRequest() {
        return new HttpGet(url);
    }

    @Override
    protected String getRequestPath() {
        // URI.create throws IllegalArgumentException for a URL that is not a valid URI.
        return URI.create(url).getPath();
    }

    @Override
    public String getRequestUrl() {
        return url;
    }

    @Override
    protected long getTimeout() {
        return timeout;
    }

    @Override
    protected RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
