/*
 * Runs one HTTP request for a subclass, which builds it in createRequest and names it in
 * getRequestUrl, and packs the outcome into an HttpResult whose response stream stays open for the
 * caller. Each attempt arms a TimeoutTask on a shared handler thread before executing. The task
 * and the code that records the response hold the same lock on the request, so either the response
 * is stored or the request is marked timed out and aborted. A RetryPolicy from getRetryPolicy can
 * repeat the attempt, and prepareRequest also sets the proxy and, for some URLs, meta headers.
 */
package com.s1.lib.request;

import android.net.Proxy;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ClientProvider;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.protocol.HTTP;

public abstract class BaseRequest {

	private static final String TAG = "BaseRequest";

	private static final long DEFAULT_TIMEOUT = 30 * 1000;
	private static Handler handler;
	/**
	 * The current attempt's request, replaced each attempt; TimeoutTask aborts whatever it holds.
	 */
	HttpUriRequest request;

	/**
	 * Makes each instance one-shot: a second execute call throws.
	 */
	private boolean requested;

	private int statusCode;
	/**
	 * Written under the request's lock; TimeoutTask reads null as "no response yet".
	 */
	private InputStream responseStream;
	boolean timedOut;
	private long contentLength;
	private String contentType;
	private Header[] headers;

	/**
	 * One task per request, so removeCallbacks cancels only this request's pending timeout.
	 */
	private Runnable timeoutTask = new TimeoutTask(this);

	// all timeout checks run on one shared background thread
	static {
		HandlerThread thread = new HandlerThread("request_thread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	protected abstract int getRequestType();

	protected abstract HashMap<String, ?> getParams();

	protected abstract String getUrl();

	protected abstract HttpUriRequest createRequest();

	protected abstract String getRequestPath();
	
	public abstract String getRequestUrl();

	public final HttpResult execute() {
		return executeWithClient(ClientProvider.getClient());
	}

	public final HttpResult executeWithClient(HttpClient client) {
		if (requested) {
			throw new IllegalStateException("Request can only be made once.");
		}

		requested = true;
		RetryPolicy retryPolicy = getRetryPolicy();
		// With a policy retry starts at 2 and the loop pre-decrements it: after attempt 1 it
		// becomes 1, after attempt 2 it becomes 0, after attempt 3 it becomes -1 and the loop
		// ends, so at most three attempts; with no policy there is exactly one.
		int retry = (retryPolicy != null ? 1 : 0) + 1;
		HttpResult result = null;
		do {
			boolean failed = false;
			Exception exception = null;

			// an attempt that is tried again gives back its stream, and its answer is not kept
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
				}
			}
			timedOut = false;
			statusCode = 0;
			responseStream = null;
			contentLength = 0;
			contentType = null;
			headers = null;
			// A fresh request each attempt; null from the subclass throws outside the try and ends
			// the whole call.
			request = createRequest();
			if (request == null) {
				throw new IllegalArgumentException(
						"createRequest() returned null.");
			}

			try {
				prepareRequest(client, request);
				executeAndReadResponse(client, request);
			} catch (Exception e) {
				if (DebugFlags.DEBUG) {
					e.printStackTrace();
				}

				failed = true;
				exception = e;
			}

			// The result takes over the stream, so the caller must close it; only the streams of
			// attempts that were retried are closed here.
			result = new HttpResult();
			result.timedOut = timedOut;
			result.statusCode = statusCode;
			result.responseStream = responseStream;
			result.failed = failed;
			result.contentLength = contentLength;
			result.contentType = contentType;
			result.exception = exception;
			result.requestUrl = getRequestUrl();
			result.headers = headers;
		} while (retryPolicy != null && retryPolicy.shouldRetry(result)
				&& --retry >= 0);

		return result;
	}

	private void executeAndReadResponse(HttpClient client, HttpUriRequest req) throws IOException {
		try {
			if (DebugFlags.DEBUG) {
				StringBuilder sb = new StringBuilder();

				Header[] headers = req.getAllHeaders();
				if (headers != null) {
					for (Header h : headers) {
						if (h != null) {
							sb.append(h.getName() + ":" + h.getValue() + "\n");
						}
					}
				}

				if (req instanceof HttpPost) {
					HttpPost post = (HttpPost) req;
					HttpEntity entity = post.getEntity();
					if (entity.getContentLength() <= 2048) {
						String postParams = null;
						try {
							postParams = new String(
									StreamUtils.readBytes(entity.getContent()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(postParams)) {
							sb.append("params:"
									+ URLDecoder.decode(postParams) + "\n");
						}
					} else {
						sb.append("post params length:"
								+ entity.getContentLength());
					}
				}

				LogUtil.d(TAG, getRequestUrl());
				LogUtil.d(TAG, sb.toString());
			}

			HttpResponse response = client.execute(req);
			// Same lock as TimeoutTask: a timeout that has not fired is cancelled here, and once
			// responseStream is set below the task leaves the request alone.
			synchronized (BaseRequest.this) {
				if (!timedOut) {
					// we have got response, cancel
					handler.removeCallbacks(timeoutTask);
				}

				StatusLine status = response.getStatusLine();
				if (status != null) {
					statusCode = status.getStatusCode();
				}

				HttpEntity entity = response.getEntity();
				// A missing entity or stream becomes an IOException so the attempt is reported as
				// failed.
				if (entity == null) {
					throw new IOException(
							"Entity null, no response got from server.");
				}

				responseStream = entity.getContent();
				if (responseStream == null) {
					throw new IOException(
							"InputStream null, no response got from server.");
				}

				headers = response.getAllHeaders();

				Header contentType = entity.getContentType();
				if (contentType != null) {
					this.contentType = contentType.getValue();
				}

				// Whatever the entity reports, which is negative when the length is unknown.
				contentLength = entity.getContentLength();
			}
		} finally {
			// a failed attempt's timeout must not fire during the next attempt
			handler.removeCallbacks(timeoutTask);
		}
	}

	/**
	 * Called from the handler thread; aborting makes the blocked execute on the calling thread
	 * fail. A request type that cannot abort is left to finish on its own.
	 */
	private void abortRequest() {
		if (request != null) {
			try {
				request.abort();
			} catch (UnsupportedOperationException e) {
			}
		}
	}

	/**
	 * Milliseconds before the timeout task fires: 30,000 by default, and zero or less turns the
	 * timeout off.
	 */
	protected long getTimeout() {
		return DEFAULT_TIMEOUT;
	}

	protected void prepareRequest(HttpClient client, HttpUriRequest request) {
		long timeout = getTimeout();
		if (timeout > 0) {
			handler.postDelayed(timeoutTask, timeout);
		}

		HttpHost proxy = null;
		// Proxy settings are read from the system on each attempt; with no default host the
		// client's proxy parameter is removed so a proxy set for an earlier request does not stay
		// on the client.
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();

		if (host != null) {
			proxy = new HttpHost(host, port);
		}

		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		} else {
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}

		// to decide whether we need a_meta & p_meta
		if (SkynetConfig.isCasualGameType()) {
			String requestUrl = getRequestUrl();
			// Headers are added only for URLs under the feed, payment or secure base addresses;
			// other URLs return here without them.
			if (!(requestUrl.startsWith(SkynetConfig.SKYNET_FEED_URL)
					|| requestUrl.startsWith(SkynetConfig.SKYNET_PAYMENT_URL) || requestUrl
						.startsWith(SkynetConfig.SKYNET_SECURE_URL))) {
				return;
			}

			request.setHeader("a_meta", buildMeta("a_meta"));
			request.setHeader("p_meta", buildMeta("p_meta"));
		}
	}

	/**
	 * Joins the cached map stored under metaType as key=value pairs separated by ';', e.g. {a=1,
	 * b=2} gives "a=1;b=2" in the map's iteration order; with no cached map the result is an empty
	 * string.
	 */
	private String buildMeta(String metaType) {
		Map<String, String> metaMap = (Map<String, String>) SkynetCache.get()
				.get(metaType);
		String metaStr = "";
		if (metaMap != null) {
			StringBuffer sb = new StringBuffer();
			for (Iterator<String> it = metaMap.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();

				sb.append(key);
				sb.append("=");
				sb.append(metaMap.get(key));
				if (it.hasNext()) {
					sb.append(';');
				}
			}
			metaStr = sb.toString();
		}

		return metaStr;
	}

	private static String joinParams(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();

		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
			String key = it.next();

			sb.append(key);
			sb.append("=");
			sb.append(params.get(key));
			if (it.hasNext()) {
				sb.append(';');
			}
		}

		return sb.toString();
	}

	protected static String getCharset() {
		return HTTP.UTF_8;
	}

	/**
	 * No retry by default, so executeWithClient makes a single attempt.
	 */
	protected RetryPolicy getRetryPolicy() {
		return null;
	}

	/**
	 * Posted with the request's timeout: unless the response has come, marks the request timed
	 * out and aborts it, under the request's lock.
	 */
	static final class TimeoutTask implements Runnable {
		private final BaseRequest request;

		TimeoutTask(BaseRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			synchronized (request) {
				// A non-null stream means the response was already recorded, so a late timeout
				// changes nothing.
				if (request.responseStream == null) {
					request.timedOut = true;
					request.abortRequest();
				}
			}
		}
	}
}
