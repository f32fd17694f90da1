// Stand-in for the AppLovin SDK class of this name: ads are not served here; see README.
package com.applovin.sdk;

/** An ad handed to the listeners. */
public interface AppLovinAd {
}
