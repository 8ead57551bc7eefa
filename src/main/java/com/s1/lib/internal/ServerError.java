package com.s1.lib.internal;

/** An error reported by the server, or -1 with the body for a body that does not parse. */
public class ServerError {
    public int err_code;
    public String err_detail;
}
