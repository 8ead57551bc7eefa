package com.s1.lib.request;

import java.io.InputStream;

import org.apache.http.Header;

/** The outcome of one BaseRequest: the last attempt's response, or its failure. */
public class HttpResult {
    public boolean timedOut;
    public int statusCode;
    public InputStream responseStream;
    public boolean failed;
    public long contentLength;
    public String contentType;
    public Exception exception;
    public String requestUrl;
    public Header[] headers;
}
