/*
 * Hosts one launch of MainActivity under Robolectric and prints three things to standard output:
 * the WebView's last loaded URL, the newest toast text, and every captured log line whose tag
 * contains SDK.
 */
package com.melmelia.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app here. The user allows both permissions, MainActivity runs
 * through its lifecycle, and what it shows is printed. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Permissions are granted before the activity is built because setup() runs onCreate at
        // once; per MainActivityTest, an activity that finds them missing requests them and shows
        // no toast, so the printed toast would be null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // get() returns it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("WebView loaded: " + shadowOf(activity.mWebView).getLastLoadedUrl());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // contains rather than equals, so lines under both the SDKManager and SuperSYSDK tags
            // are printed.
            if (item.tag.contains("SDK")) {
                System.out.println("SDK log: " + item.tag + ": " + item.msg);
            }
        }
    }
}
