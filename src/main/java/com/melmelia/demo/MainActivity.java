/*
 * Hosts a web game in a full-screen WebView and connects it to SuperSYSDK for login, logout,
 * account switching, payment and exit. onCreate builds the WebView and exposes JSInterface to page
 * scripts as "j_j". It initialises the SDK once both phone-state and storage permissions are held,
 * either at once or after onRequestPermissionsResult, and then loads GAME_URL. Page scripts call
 * JSInterface to start login, report role data or pay. SDK results return through the notifiers
 * registered in initQkNotifiers, which update login_name and call page functions through
 * "javascript:" URLs. The a* role fields are shared state: set_info writes them, and pay and
 * setUserInfo read them.
 */
package com.melmelia.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melmelia.sdk.SDKManager;
import com.melmelia.sdk.SuperSYSDK;
import com.melmelia.sdk.data.GameRoleInfo;
import com.melmelia.sdk.data.OrderInfo;
import com.melmelia.sdk.notifier.ExitNotifier;
import com.melmelia.sdk.notifier.InitNotifier;
import com.melmelia.sdk.notifier.LoginNotifier;
import com.melmelia.sdk.notifier.LogoutNotifier;
import com.melmelia.sdk.notifier.PayNotifier;
import com.melmelia.sdk.notifier.SwitchAccountNotifier;

public class MainActivity extends Activity implements View.OnClickListener {
    WebView mWebView;
    private Context mContext;
    /**
     * Set to true by the first showErrorPage call and never reset, so the error reload happens at
     * most once per activity instance.
     */
    private boolean isShowErrorPage = false;
    final String GAME_URL = "http://game.example";
    /**
     * Passed to the SDK in onCreate and never reassigned in this class.
     */
    private boolean isLandscape = false;

    private String productCode = "YOUR_PRODUCT_CODE";//游戏编号
    private String productKey = "YOUR_PRODUCT_KEY";//游戏秘钥

    /**
     * An empty string means no SDK login is known. It is set to the uid on login or account-switch
     * success and cleared on logout, and start_login checks it to choose between a real SDK login
     * and replaying the stored uid to the page.
     */
    private String login_name="";
    /**
     * These defaults are what pay and setUserInfo send until set_info supplies the page's values.
     */
    private String aname="无";
    private String aservername="无";
    private String adbid="0";
    private String alevel="0";
    private String aVIP="0";
    private String amgold="0";
    /**
     * True only when set_info received "1". It is passed as the third argument of setGameRoleInfo.
     */
    private boolean aiscreat=false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // mContext has to be assigned before getResId is used on the next line, because getResId
        // reads it.
        mContext = MainActivity.this.getApplicationContext();
        // The layout is looked up by name at runtime, but the root_layout id used below must still
        // exist in that layout.
        setContentView(getResId("activity_main", "layout"));
        SuperSYSDK.getInstance().setIsLandScape(isLandscape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(mContext);
        mWebView.setLayoutParams(params);
        LinearLayout rootLayout = findViewById(R.id.root_layout);
        rootLayout.addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Only methods annotated @JavascriptInterface are reachable from the page. They run on a
        // WebView background thread rather than the UI thread, which is why JSInterface posts its
        // UI work with runOnUiThread.
        mWebView.addJavascriptInterface(new JSInterface(), "j_j");
        // The SDK is initialised only when both permissions are already granted. Otherwise
        // permission request code 1 is sent, and initialisation moves to
        // onRequestPermissionsResult. The catch branch falls back to the same request.
        try {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The notifiers are registered before init, so a listener already exists when init
                // reports its result.
                initQkNotifiers();
                SuperSYSDK.getInstance().init(MainActivity.this, productCode, productKey);// 初始化SDK
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception E) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // SDKManager.onCreate is called whether or not the permissions were granted.
        SDKManager.getInstance().onCreate(this);

        // Because onCreate already runs on the UI thread, runOnUiThread executes this Runnable
        // immediately, so the load starts before the clients below are attached in the same call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(GAME_URL);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!shouldOverrideUrlLoading(view, request.getUrl().toString())) {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Uri.parse(GAME_URL).getHost().equals(Uri.parse(url).getHost())) {
                    return false;
                }
                // If no activity can handle the intent, the exception is swallowed and true is
                // still returned, so nothing loads.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));// 站外链接交给浏览器打开，不带j_j
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only main-frame failures trigger the error reload; a failed image or script
                // inside the page is ignored.
                if(request.isForMainFrame()) {

                    showErrorPage();

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // On M and later, the request-based overload above handles errors, so this older
                // overload acts only on earlier versions and the error is not handled twice.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    return;

                }


                showErrorPage();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                // Only main-frame 404 and 500 responses count as errors; other status codes such
                // as 403 or 503 leave the page as it is.
                if (request.isForMainFrame() && (404 == statusCode || 500 == statusCode)) {
                    showErrorPage();  // 展示错误页面
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedHttpError is only delivered from M onward, so older versions detect
                // error pages by matching keywords in the page title.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开"))) {
                    showErrorPage();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns true when PackageManager knows the package and false for a null or empty name or a
     * NameNotFoundException. The GET_UNINSTALLED_PACKAGES flag also matches packages that were
     * removed but whose data was kept.
     */
    public boolean checkApkExist(MainActivity context, String packageName)
    {
        if (packageName == null || "".equals(packageName)){
            return false;
        }

        try
        {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch (final PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Expects exactly two results, in the order requested in onCreate. Any denial, or an empty
        // result array from a cancelled request, ends the process. requestCode is not checked.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            initQkNotifiers();
            SuperSYSDK.getInstance().init(MainActivity.this, productCode, productKey);// 初始化SDK
        } else {
            System.exit(0);
            finish();
        }
    }

    /**
     * Each lifecycle callback below calls super first and then forwards the same event to
     * SDKManager.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Combines the current a* role fields with an order built from the page's arguments. For
     * example, orderID "ab-12-cd" with price 6 produces cp order "ab12cd", amount 6, goods id "6"
     * and description "6世界石", with count fixed at 1.
     */
    private void pay(String orderID,int price) {
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID("1");
        roleInfo.setServerName(aservername);
        roleInfo.setGameRoleName(aname);
        roleInfo.setGameRoleID(adbid);
        roleInfo.setGameUserLevel(alevel);
        roleInfo.setVipLevel(aVIP);
        roleInfo.setGameBalance(amgold);
        roleInfo.setPartyName("无");//角色所属帮派
        roleInfo.setRoleCreateTime("2021-03-01 18:00:00");//角色创建时间
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(orderID.replace("-",""));//订单号，去掉其中的"-"
        orderInfo.setGoodsName("世界石");//商品名称
        orderInfo.setCount(1);//购买数量
        orderInfo.setAmount(price);//购买金额
        orderInfo.setGoodsID(price+"");//商品id，取购买金额
        orderInfo.setGoodsDesc(price+"世界石");//商品描述信息
        orderInfo.setExtrasParams("23863276");//扩展字段
        // Runs on whichever thread called self_pay, because it is invoked directly and not through
        // runOnUiThread. The result arrives through the PayNotifier.
        SuperSYSDK.getInstance().pay(this, orderInfo, roleInfo);
    }

    public int getResId(String name, String defType) {
        // getIdentifier returns 0 when no resource with that name and type exists in this package.
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up: it starts the exit flow and consumes the event, while
        // onKeyDown passes every key through unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void exitGame() {

        // Both branches end in SuperSYSDK exit. Its ExitNotifier.onSuccess finishes the activity,
        // so declining the local dialog leaves the game running.
        if (SuperSYSDK.getInstance().isShowExitDialog()) { // 当前渠道支持退出弹窗
            SuperSYSDK.getInstance().exit(MainActivity.this);
        } else {// 当前渠道不支持退出弹窗
            new AlertDialog.Builder(this).setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            SuperSYSDK.getInstance().exit(MainActivity.this);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

    }
    /**
     * Reports the current role to the SDK. Only server name, role name, id, level, VIP and balance
     * come from set_info; every other attribute is a fixed value.
     */
    public void setUserInfo() {
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerName(aservername);
        roleInfo.setGameRoleName(aname);
        roleInfo.setGameRoleID(String.valueOf(adbid));
        roleInfo.setGameUserLevel(String.valueOf(alevel));
        roleInfo.setVipLevel(String.valueOf(aVIP));
        roleInfo.setGameBalance(String.valueOf(amgold));
        roleInfo.setServerID("1");
        roleInfo.setPartyName("荣耀殿堂");//角色所属帮派
        roleInfo.setRoleCreateTime("1473141432");//10位数时间戳
        roleInfo.setPartyId("1100");
        roleInfo.setGameRoleGender("男");
        roleInfo.setGameRolePower("38");
        roleInfo.setPartyRoleId("11");
        roleInfo.setPartyRoleName("帮主");
        roleInfo.setProfessionId("38");
        roleInfo.setProfession("法师");
        roleInfo.setFriendlist("无");
        // When called from set_info's UI-thread Runnable, this runOnUiThread executes immediately.
        runOnUiThread(new Runnable() {
            public void run()
            {
                SuperSYSDK.getInstance().setGameRoleInfo(MainActivity.this, roleInfo,aiscreat);
            }
        });

    }

    private String repstr(String str)
    {
        String regEx = "[\n`~!@#$%^&*()+=|{}':;'.,\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]";
        return str.replaceAll(regEx, "");
    }

    /**
     * Each setter returns an object that accepts the next setter, so all six notifiers are
     * registered in one chain. This must finish before SuperSYSDK init.
     */
    private void initQkNotifiers() {

        SuperSYSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "初始化失败:" + message, Toast.LENGTH_LONG).show();
            }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(String uid, String token) {

                // If either value is null, nothing happens: login_name stays unchanged and the
                // page is not told.
                if (uid != null && token != null) {
                    Toast.makeText(
                            MainActivity.this,
                            "登陆成功" + "\n\r" + "UserID:  " + uid + "\n\r"
                                    + "Token:  " + token, Toast.LENGTH_LONG)
                            .show();
                    login_name=uid;
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // The uid is placed inside single quotes as the argument of the page's
                            // login component logining function.
                            mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('login').logining('" +uid+ "')");
                        }
                    });
                }
            }

            public void onCancel() {
                Toast.makeText(MainActivity.this, "取消登陆", Toast.LENGTH_LONG).show();
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // Cancel and failure both call login_faile, so the page learns the login
                        // did not complete either way.
                        mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('login').login_faile()");
                    }
                });
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "登陆失败:" + message, Toast.LENGTH_LONG).show();
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('login').login_faile()");
                    }
                });
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_LONG).show();
                // Clearing login_name makes the next start_login open the SDK login again instead
                // of replaying a uid.
                login_name="";
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('app_sdk').login_out()");
                    }
                });
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "注销失败:" + message, Toast.LENGTH_LONG).show();
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(String uid, String token) {
                if (uid != null && token != null) {
                    login_name=uid;
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // Account switching notifies the page's app_sdk component through
                            // switch_ok, not the login component used at first login.
                            mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('app_sdk').switch_ok('" +uid+ "')");
                        }
                    });
                    Toast.makeText(
                            MainActivity.this,
                            "切换账号成功" + "\n\r" + "UserID:  " + uid + "\n\r"
                                    + "Token:  " + token, Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "切换账号失败:" + message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this, "取消切换账号", Toast.LENGTH_LONG).show();
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                Toast.makeText(MainActivity.this, "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID, Toast.LENGTH_LONG).show();
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // The page is only told to run checkpay; the order IDs appear in the toast
                        // but are not passed to the page.
                        mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('app_sdk').checkpay()");
                    }
                });
            }

            @Override
            public void onCancel(String cpOrderID) {
                Toast.makeText(MainActivity.this, "支付取消，cpOrderID:" + cpOrderID, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                Toast.makeText(MainActivity.this, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message, Toast.LENGTH_LONG).show();
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Finishing the activity leads to onDestroy, which forwards the teardown to
                // SDKManager.
                finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                Toast.makeText(MainActivity.this, "", Toast.LENGTH_LONG).show();
            }
        });

    }
    public void showErrorPage(){
        // Later calls return at once, so repeated errors cannot trigger repeated reloads of
        // GAME_URL.
        if (isShowErrorPage){
            return;
        }
        isShowErrorPage=true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(GAME_URL);
            }
        });
    }

    /**
     * An inner class, so its methods can read and write the activity's login and role fields. The
     * page calls it on the WebView's bridge thread.
     */
    public class JSInterface {
        @JavascriptInterface
        public void start_login(){
            // An empty login_name starts the SDK login. Otherwise the stored uid is replayed to
            // the page's logining function without contacting the SDK.
            if (login_name=="")
            {
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        SuperSYSDK.getInstance().login(MainActivity.this);
                    }
                });
            }else
            {
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mWebView.loadUrl("javascript:cc.find('Canvas').getComponent('login').logining('" + login_name + "')");
                    }
                });

            }

            Toast.makeText(MainActivity.this, "start_login", Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void self_login_faile(){
            // Does nothing when no one is logged in. Otherwise it starts an SDK logout, whose
            // LogoutNotifier clears login_name and calls the page's login_out.
            if (login_name==""){return;}
            runOnUiThread(new Runnable() {
                public void run()
                {
                    SuperSYSDK.getInstance().logout(MainActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void self_pay(String orderID,int price){
            pay(orderID,price);
        }
        @JavascriptInterface
        public void openQQ(int qqNum) {
            // When checkApkExist finds the package, a chat URI built from qqNum is opened with
            // ACTION_VIEW; otherwise only a short toast is shown.
            if (checkApkExist(MainActivity.this, "com.tencent.mobileqq")) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum
                                + "&version=1")));
            } else {
                Toast.makeText(MainActivity.this, "本机未安装QQ应用", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        @JavascriptInterface
        public void set_info(String name,String dbid,String level,String VIP,String mgold,String sn,String iscreat) {
            aname=name;
            adbid=dbid;
            alevel=level;
            aVIP=VIP;
            amgold=mgold;
            aservername=sn;
            // Only the exact string "1" gives true; any other value, including null, gives false.
            aiscreat="1".equals(iscreat);
            // The fields are written on the bridge thread, then setUserInfo reads them on the UI
            // thread to report the updated role.
            runOnUiThread(new Runnable() {
                public void run()
                {
                    setUserInfo();
                }
            });
        }
    }
}
