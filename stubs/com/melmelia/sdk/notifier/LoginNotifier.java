// Stand-in for the channel SDK (com.melmelia.sdk), which cannot be had: not the real SDK.
package com.melmelia.sdk.notifier;

public interface LoginNotifier {
    void onSuccess(String uid, String token);

    void onCancel();

    void onFailed(String message, String trace);
}
