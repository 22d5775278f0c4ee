// Stand-in for the Twitter kit's configuration (a sign-in service not served here): it takes the
// key and secret that Application gives it, and nothing reads them.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
