// Stand-in for Facebook Audience Network's Ad: the common face of an ad object.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
