// Stand-in for the ads SDK's initialization status (the SDK is an ad service and is not rebuilt here).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
