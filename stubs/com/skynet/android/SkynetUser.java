// Stand-in for the platform sign-in and payment SDK's user: not the real SDK; a plain holder.
package com.skynet.android;

public class SkynetUser {
    public String userID;
    public String username;
}
