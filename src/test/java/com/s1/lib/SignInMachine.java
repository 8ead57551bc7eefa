/*
 * Runs an OAuth sign-in as three GETs: each step builds a path under baseUrl, fetch turns the
 * answer into text, and the matching inherited parse method reads it; the later steps read
 * requestToken and authorizeToken, which must then be non-null.
 */
package com.s1.lib;

import com.s1.lib.internal.OAuthMachine;
import com.s1.lib.request.HttpResult;

import java.io.IOException;

/** A caller's OAuth flow: each step is a GetRequest to the sign-in service. */
public class SignInMachine extends OAuthMachine {
    private final String baseUrl;
    volatile String lastBody;

    public SignInMachine(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    protected String fetch(String path) {
        HttpResult result = new GetRequest(baseUrl + path).execute();
        try {
            // Failures reach the parser as text rather than as exceptions: a failed result gives
            // its exception's string ("null" if it has none).
            lastBody = result.failed ? String.valueOf(result.exception) : GetRequest.body(result);
        } catch (IOException e) {
            lastBody = e.toString();
        }
        return lastBody;
    }

    @Override
    protected Object performRequestToken() {
        return parseRequestToken(fetch("request_token"));
    }

    @Override
    protected Object performAuthorize() {
        return parseAuthorize(fetch("authorize?oauth_token=" + requestToken.token));
    }

    @Override
    protected Object performAccessToken() {
        return parseAccessToken(fetch("access_token?oauth_token=" + authorizeToken.token + "&oauth_verifier="
                + authorizeToken.verifier));
    }
}
