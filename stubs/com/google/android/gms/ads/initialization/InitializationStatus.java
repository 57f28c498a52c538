// Stand-in for the ads SDK's InitializationStatus (the ads service is not rebuilt here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
