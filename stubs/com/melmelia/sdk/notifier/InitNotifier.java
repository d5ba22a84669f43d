// Stand-in for the channel SDK (com.melmelia.sdk), which cannot be had: not the real SDK.
package com.melmelia.sdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
