/*
 * Drives a three-step OAuth exchange (request token, authorization, access token) on one
 * background thread and reports the outcome to an OAuthCallback. Subclasses implement the three
 * perform methods, each returning either its token object or a ServerError, and can use the parse
 * helpers to turn a response body into one of these. Callers set the listener and any params
 * before start. shutdown sets a flag that each step checks first and clears the tokens and
 * listener, so a running thread stops at its next step and reports nothing once the listener is
 * gone.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OAuthMachine {
	private static final String TAG = "OAuthMachine";

	// OAuth
	public static interface OAuthCallback {
		public void onError(ServerError error);
		public void onAccessToken(String token, String secret);
	}
	
	/**
	 * Set by shutdown and never cleared, so a machine that was shut down cannot be started again.
	 */
	boolean shutdown;
	/**
	 * Non-null once start has run, so further start calls do nothing; shutdown drops the
	 * reference.
	 */
	private Thread thread;
	/**
	 * Free-form key/value params for subclasses to read while building requests; getParams returns
	 * this live map, not a copy.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	
	protected RequestToken requestToken;
	protected AuthorizedToken authorizeToken;
	protected AccessToken accessToken;
	
	OAuthCallback listener;
	
	protected OAuthMachine() {
	}
	
	/**
	 * Each runs on the oauth thread and must return its token type on success or a ServerError
	 * otherwise; null reaches onError as null, and any other type fails the cast to ServerError.
	 */
	protected abstract Object performRequestToken();
	protected abstract Object performAuthorize();
	protected abstract Object performAccessToken();
	
	public final synchronized void start() {
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "machine begins to work...");
		}
		
		if (shutdown) {
			throw new IllegalStateException("Machine is already shut down.");
		}
		
		if (thread == null) {
			thread = new OAuthThread(this, "oauth_thread");
			thread.start();
		}		
	}
	
	public final void setListener(OAuthCallback listener) {
		this.listener = listener;
	}
	
	public final void setParam(String key, String value) {
		params.put(key, value);
	}
	
	private void putAllParams(HashMap<String, String> params) {
		this.params.putAll(params);
	}

	public final HashMap<String, String> getParams() {
		return params;
	}
	
	public final String getParam(String paramName) {
		return params.get(paramName);
	}

	/**
	 * Dropping the thread reference does not stop a thread already inside a perform call; it ends
	 * at the next shutdown check in the fetch methods, and the flag keeps start from making a new
	 * one.
	 */
	public final synchronized void shutdown() {
		if (!shutdown) {
			shutdown = true;

			if (thread != null) {
				thread = null;
			}

			requestToken = null;
			authorizeToken = null;
			accessToken = null;
			listener = null;
		}
	}
	
	private boolean fetchRequestToken() {
		if (shutdown) {
			return false;
		}
		
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "callRequestToken");
		}		
		
		// On success the token is kept in a protected field so the later perform steps can read
		// it.
		Object result = performRequestToken();		
		if (result instanceof RequestToken) {
			requestToken = (RequestToken) result;
			return true;
		} else {
			if (listener != null) {
				listener.onError((ServerError) result);
			}
			return false;
		}
	}
	
	private boolean fetchAuthorize() {
		if (shutdown) {
			return false;
		}
		
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "callAuthorize");
		}
		
		Object result = performAuthorize();
		if (result instanceof AuthorizedToken) {
			authorizeToken = (AuthorizedToken) result;
			return true;
		} else {
			if (listener != null) {
				listener.onError((ServerError) result);
			}
			return false;
		}
	}
	
	private void fetchAccessToken() {
		if (shutdown) {
			return;
		}
		
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "callAccessToken");
		}
		
		// Only this last step reports success, passing the access token and secret to the
		// listener.
		Object result = performAccessToken();
		if (result instanceof AccessToken) {
			accessToken = (AccessToken) result;
			if (listener != null) {
				listener.onAccessToken(accessToken.token, accessToken.secret);
			}
		} else {
			if (listener != null) {
				listener.onError((ServerError) result);
			}
		}
	}
	
	/**
	 * Lazy match up to the first '&': in "oauth_token=abc&oauth_token_secret=xyz" it captures
	 * "abc", and it finds nothing when the token is the body's last field.
	 */
	private static final Pattern TOKEN_PATTERN = Pattern.compile("oauth_token=([\\s\\S]+?)&");
	/**
	 * Greedy to the end of the body, so the secret must be the last field: the example above gives
	 * "xyz".
	 */
	private static final Pattern SECRET_PATTERN = Pattern.compile("oauth_token_secret=([\\s\\S]+)");
	private static final Pattern AUTHORIZE_TOKEN_PATTERN = Pattern.compile("oauth_token=([\\s\\S]+?)&");
	/**
	 * Greedy like the secret pattern, so the verifier must be the body's last field.
	 */
	private static final Pattern VERIFIER_PATTERN = Pattern.compile("oauth_verifier=([\\s\\S]+)");
	
	protected static Object parseAuthorize(String body) {
		Matcher mToken = AUTHORIZE_TOKEN_PATTERN.matcher(body);
		Matcher mVerifier = VERIFIER_PATTERN.matcher(body);
		
		// Both fields must be present; otherwise a ServerError with err_code -1 carries the whole
		// body in err_detail.
		if (mVerifier.find() && mToken.find()) {
			String token = mToken.group(1);			
			String verifier = mVerifier.group(1);
			
			return new AuthorizedToken(token, verifier);
		} else {
			ServerError error = new ServerError();
			error.err_code = -1;
			error.err_detail = body;
			
			return error;
		}
	}
	
	protected static Object parseRequestToken(String body) {
		Matcher mToken = TOKEN_PATTERN.matcher(body);
		Matcher mSecret = SECRET_PATTERN.matcher(body);
		
		if (mSecret.find() && mToken.find()) {
			String token = mToken.group(1);			
			String secret = mSecret.group(1);
			
			return new RequestToken(token, secret);
		} else {
			ServerError error = new ServerError();
			error.err_code = -1;
			error.err_detail = body;
			
			return error;
		}
	}
	
	/**
	 * Same matching and error as parseRequestToken; only the wrapper type differs.
	 */
	protected static Object parseAccessToken(String body) {
		Matcher mToken = TOKEN_PATTERN.matcher(body);
		Matcher mSecret = SECRET_PATTERN.matcher(body);
		
		if (mSecret.find() && mToken.find()) {
			String token = mToken.group(1);
			String secret = mSecret.group(1);
			
			return new AccessToken(token, secret);
		} else {
			ServerError error = new ServerError();
			error.err_code = -1;
			error.err_detail = body;
			
			return error;
		}
	}
	
	public static final class AccessToken {
		public String token;
		public String secret;
		
		public AccessToken(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}
	}
	
	public static final class RequestToken {
		public String token;
		public String secret;
		
		public RequestToken(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}
	}
	
	public static final class AuthorizedToken {
		public String token;
		public String verifier;
		
		public AuthorizedToken(String token, String verifier) {
			this.token = token;
			this.verifier = verifier;
		}
	}

	/**
	 * Runs the three steps in order, each only when the step before it succeeded.
	 */
	static final class OAuthThread extends Thread {
		private final OAuthMachine machine;

		OAuthThread(OAuthMachine machine, String name) {
			super(name);
			this.machine = machine;
		}

		/**
		 * A failed step has already sent onError, so run simply ends.
		 */
		@Override
		public void run() {
			if (machine.fetchRequestToken() && machine.fetchAuthorize()) {
				machine.fetchAccessToken();
			}
		}
	}
}
