// Stand-in for the Facebook Audience Network class of this name: ads are not served here; see README.
package com.facebook.ads;

/** An ad unit, named by its placement id. */
public interface Ad {
    String getPlacementId();
}
