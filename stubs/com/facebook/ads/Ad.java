// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the SDK is not served here): the ad a
// listener event is about.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
