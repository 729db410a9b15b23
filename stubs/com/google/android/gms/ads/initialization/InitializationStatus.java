// Stand-in for Google Mobile Ads' InitializationStatus: the (empty) state handed to the init listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
