/*
 * Tests MainActivity from its Java side under Robolectric. launch builds the activity with or
 * without the two permissions and fetches the JavaScript bridge registered as "j_j". Each test
 * then calls bridge methods, WebViewClient callbacks or SuperSYSDK directly, as the page or the
 * SDK would. What the activity sends back to the page is read as the last URL handed to the
 * WebView (sent). What reaches the SDK is read from its log lines (sdkLog), and feedback to the
 * user from ShadowToast. SDK dialogs are answered through answer, which must follow the call that
 * opened them.
 */
package com.melmelia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.melmelia.sdk.SuperSYSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page URL expected at launch and after an error reload. Tests also load it by hand before
     * repeating a step, so that sent() changing to a javascript: call proves the step sent again
     * rather than leaving the old value.
     */
    private static final String GAME = "http://game.example";
    /**
     * Prefix of the javascript: calls into the page's login component; sent() is matched against
     * prefix plus call, e.g. LOGIN + "logining('alice')".
     */
    private static final String LOGIN = "javascript:cc.find('Canvas').getComponent('login').";
    /**
     * Same for the app_sdk component, which receives the sign-out, account-switch and payment
     * results.
     */
    private static final String APP_SDK = "javascript:cc.find('Canvas').getComponent('app_sdk').";

    private MainActivity activity;
    /**
     * The bridge object the activity registered on its WebView; calling its methods plays the page
     * calling into Java.
     */
    private MainActivity.JSInterface page;

    /**
     * SuperSYSDK is a single static instance, so the paid flag one test sets is put back after
     * every test, leaving billing unpaid for the others.
     */
    @After
    public void unpaid() {
        SuperSYSDK.getInstance().answerPaid = false;
    }

    /**
     * With granted false no permission is granted, so the activity is left asking for them. The
     * controller is returned so a test can drive later lifecycle steps on the same activity.
     */
    private ActivityController<MainActivity> launch(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Looks the bridge up by the name it is registered under; a wrong name gives null, which
        // the first test catches with assertNotNull.
        page = (MainActivity.JSInterface) web().getJavascriptInterface("j_j");
        return controller;
    }

    private ShadowWebView web() {
        return shadowOf(activity.mWebView);
    }

    /**
     * The shadow keeps only the most recent loadUrl argument, javascript: URLs included, so a
     * check sees just the newest send.
     */
    private String sent() {
        return web().getLastLoadedUrl();
    }

    /**
     * Returns only the messages for the one tag, in the order they were logged.
     */
    private List<String> sdkLog(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Answers the SDK's account dialog: OK with the account, or Cancel when it is null. */
    private void answer(String account) {
        // Takes the newest dialog, so this must run right after the call that made the SDK show
        // it. SuperSYSDK puts a bare EditText in the dialog with setView, which is why the view
        // can be cast to one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (account == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) shadowOf(dialog).getView()).setText(account);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // A button click reaches its listener through a message posted to the main looper. Idling
        // runs the SDK's onClick and, through it, the activity's notifier before the caller checks
        // sent() or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(String account) {
        page.start_login();
        answer(account);
    }

    /**
     * A bare request for feeding WebViewClient callbacks: only the URL and the main-frame flag
     * vary, and the headers are null.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * A host-lookup failure, used as the error in aMainFrameErrorReloadsTheGameOnce.
     */
    private static final WebResourceError LOST = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void launchShowsTheGameFullScreenWithTheBridge() {
        launch(true);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked out rather than
        // compared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View root = activity.findViewById(R.id.root_layout);
        // The WebView must sit directly inside root_layout.
        assertSame(root, activity.mWebView.getParent());
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.mWebView.getSettings().getDomStorageEnabled());
        assertNotNull(page);
        assertEquals(GAME, sent());
        // At launch the activity told the SDK it is not landscape and passed its onCreate on to
        // SDKManager.
        assertTrue(sdkLog("SuperSYSDK").contains("setIsLandScape false"));
        assertTrue(sdkLog("SDKManager").contains("onCreate MainActivity"));
    }

    @Test
    public void grantedPermissionsInitTheSdk() {
        launch(true);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionsAreAskedForAndAGrantInitsTheSdk() {
        launch(false);
        // No toast yet: the SDK init did not run while the permissions were missing.
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The activity asked with request code 1. The same code and permissions are handed back to
        // onRequestPermissionsResult below to play the user granting both.
        assertEquals(1, asked.requestCode);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(asked.requestedPermissions));
        activity.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleIsHandedToTheSdk() {
        ActivityController<MainActivity> controller = launch(true);
        // Pause, stop, restart, a new intent and resume, then an activity result, then pause, stop
        // and destroy, so every SDKManager callback is hit at least once.
        controller.pause().stop().restart().newIntent(new Intent("again")).resume();
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // The order matters: each callback must reach SDKManager in this sequence. onStart appears
        // again after onRestart, and RESULT_OK logs as -1 with the null data as null. The intent
        // prints through Intent.toString as "Intent { act=again }".
        assertEquals(List.of("onCreate MainActivity", "onStart MainActivity", "onResume MainActivity",
                "onPause MainActivity", "onStop MainActivity", "onRestart MainActivity", "onStart MainActivity",
                "onNewIntent Intent { act=again }", "onResume MainActivity", "onActivityResult 7 -1 null",
                "onPause MainActivity", "onStop MainActivity", "onDestroy MainActivity"), sdkLog("SDKManager"));
    }

    @Test
    public void linksLoadInTheSameWebView() {
        launch(true);
        WebViewClient client = web().getWebViewClient();
        // true means the WebView does not load the link itself; for a link under GAME the activity
        // loads it into the same WebView, as sent() shows.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, request(GAME + "/shop", true)));
        assertEquals(GAME + "/shop", sent());
        // A link to another host is also claimed, but sent() stays on /shop and an outside
        // activity is started with the link as its data instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, request("http://elsewhere.example/", true)));
        assertEquals(GAME + "/shop", sent());
        assertEquals("http://elsewhere.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Traced: an error for a resource that is not the main frame leaves /shop in place. The first
     * main-frame error loads GAME. After /shop is loaded again, a second main-frame error loads
     * nothing, so no second reload happens.
     */
    @Test
    public void aMainFrameErrorReloadsTheGameOnce() {
        launch(true);
        WebViewClient client = web().getWebViewClient();
        activity.mWebView.loadUrl(GAME + "/shop");
        client.onReceivedError(activity.mWebView, request(GAME + "/logo.png", false), LOST);
        assertEquals(GAME + "/shop", sent());
        client.onReceivedError(activity.mWebView, request(GAME + "/shop", true), LOST);
        assertEquals(GAME, sent());
        activity.mWebView.loadUrl(GAME + "/shop");
        client.onReceivedError(activity.mWebView, request(GAME + "/shop", true), LOST);
        assertEquals(GAME + "/shop", sent());
    }

    /**
     * onReceivedHttpError gets a 200 response and then a 404 for the same main-frame request: the
     * 200 leaves /shop in place and the 404 brings back GAME.
     */
    @Test
    public void anHttp404ReloadsTheGameAnd200DoesNot() {
        launch(true);
        WebViewClient client = web().getWebViewClient();
        activity.mWebView.loadUrl(GAME + "/shop");
        client.onReceivedHttpError(activity.mWebView, request(GAME + "/shop", true),
                new WebResourceResponse("text/html", "utf-8", 200, "OK", null, null));
        assertEquals(GAME + "/shop", sent());
        client.onReceivedHttpError(activity.mWebView, request(GAME + "/shop", true),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(GAME, sent());
    }

    /**
     * After a successful sign-in, the page is reset to GAME and start_login is called again. The
     * latest dialog is the same object, so no new SDK dialog opened, yet logining('alice') was
     * sent again from the remembered account.
     */
    @Test
    public void signInSendsTheAccountToThePageAndThenAnswersWithoutTheSdk() {
        launch(true);
        signIn("alice");
        assertEquals(LOGIN + "logining('alice')", sent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("alice"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        activity.mWebView.loadUrl(GAME);
        page.start_login();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LOGIN + "logining('alice')", sent());
    }

    /**
     * Cancel and an empty account, which SuperSYSDK turns into onFailed, both send login_faile();
     * the failure toast is checked last.
     */
    @Test
    public void aCancelledOrFailedSignInTellsThePage() {
        launch(true);
        signIn(null);
        assertEquals(LOGIN + "login_faile()", sent());
        activity.mWebView.loadUrl(GAME);
        signIn("");
        assertEquals(LOGIN + "login_faile()", sent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登陆失败:"));
    }

    /**
     * self_login_faile makes the activity log out of the SDK, and its success answer sends
     * login_out(). A later start_login opening a new dialog shows the remembered account was
     * dropped.
     */
    @Test
    public void signOutClearsTheAccount() {
        launch(true);
        signIn("alice");
        page.self_login_faile();
        assertEquals(APP_SDK + "login_out()", sent());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        page.start_login();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Nobody is signed in, so the SDK's logout answers onFailed. Nothing is sent (sent() is still
     * the launch URL), and the latest toast is still the one from init.
     */
    @Test
    public void signOutWhenNotSignedInDoesNothing() {
        launch(true);
        page.self_login_faile();
        assertEquals(GAME, sent());
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * switchAccount is called on the SDK directly, as its own account menu would be. "bob" sends
     * switch_ok('bob') and becomes the account start_login answers with. Cancel and an empty
     * account each end in their own toast.
     */
    @Test
    public void switchingAccountKeepsTheNewOne() {
        launch(true);
        signIn("alice");
        SuperSYSDK.getInstance().switchAccount(activity);
        answer("bob");
        assertEquals(APP_SDK + "switch_ok('bob')", sent());
        page.start_login();
        assertEquals(LOGIN + "logining('bob')", sent());
        SuperSYSDK.getInstance().switchAccount(activity);
        answer(null);
        assertEquals("取消切换账号", ShadowToast.getTextOfLatestToast());
        SuperSYSDK.getInstance().switchAccount(activity);
        answer("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("切换账号失败:"));
    }

    @Test
    public void roleReportCarriesThePageValues() {
        launch(true);
        // Argument order traced from the expected log: name Hero, id 42, level 7, VIP 3, balance
        // 900, server S1, and "1" for a new role. The next call changes the level to 8, with "0"
        // for an existing role.
        page.set_info("Hero", "42", "7", "3", "900", "S1", "1");
        page.set_info("Hero", "42", "8", "3", "900", "S1", "0");
        List<String> log = sdkLog("SuperSYSDK");
        // The two reports are the last two SuperSYSDK lines, oldest first.
        assertEquals("setGameRoleInfo role Hero (id 42, server S1, level 7, VIP 3, balance 900), new role",
                log.get(log.size() - 2));
        assertTrue(log.get(log.size() - 1).endsWith("level 8, VIP 3, balance 900), existing role"));
    }

    @Test
    public void anUnpaidOrderToastsAndAPaidOneTellsThePage() {
        launch(true);
        page.set_info("Hero", "42", "7", "3", "900", "S1", "0");
        // The order built from self_pay("a-b-c", 6): the id arrives as abc without the dashes, and
        // 6 becomes the goods id, the amount and the start of the description. The count is 1, and
        // the role is the one from the last set_info call.
        page.self_pay("a-b-c", 6);
        List<String> log = sdkLog("SuperSYSDK");
        assertEquals("pay order abc: 1 x 世界石 (goods 6, 6世界石), amount 6, extras 23863276"
                + " for role Hero (id 42, server S1, level 7, VIP 3, balance 900)", log.get(log.size() - 1));
        // The SDK's unpaid answer comes back as a failure toast carrying the order id, and sent()
        // still showing GAME proves nothing went to the page.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败:pay failed,cpOrderID:abc,"));
        assertEquals(GAME, sent());
        SuperSYSDK.getInstance().answerPaid = true;
        page.self_pay("a-b-c", 6);
        // With SuperSYSDK set to answer paid, the activity sends checkpay() to the page.
        assertEquals(APP_SDK + "checkpay()", sent());
    }

    @Test
    public void contactByQqOpensAChatOnlyWhenQqIsInstalled() {
        launch(true);
        // While the package manager knows no such app, openQQ shows a toast and starts no
        // activity.
        page.openQQ(12345);
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package in the shadow package manager is enough for openQQ to treat the
        // app as installed.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        page.openQQ(12345);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The number passed to openQQ comes back as uin in the chat URI.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1", chat.getDataString());
    }

    @Test
    public void backAsksBeforeExiting() {
        launch(true);
        // A full back press, down then up, raises the exit dialog, which is checked by its title
        // and message.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
        // Cancel dismisses the dialog and the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted OK click, after which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
