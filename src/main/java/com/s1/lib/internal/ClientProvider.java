/*
 * Builds one shared HttpClient lazily under a lock and returns it on every later call; the client
 * is backed by a thread-safe connection pool.
 */
package com.s1.lib.internal;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/** Holds the one HttpClient that all requests share (plain http). */
public final class ClientProvider {
    private static HttpClient client;

    private ClientProvider() {
    }

    public static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            // Allows up to 20 connections to one host and 100 in all; further requests wait for a
            // free connection.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
            ConnManagerParams.setMaxTotalConnections(params, 100);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
        }
        return client;
    }
}
