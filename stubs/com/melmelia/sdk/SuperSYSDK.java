// Stand-in for the channel SDK (com.melmelia.sdk), which cannot be had: not the real SDK.
// Sign-in asks for an account in a plain dialog and billing always answers unpaid.
package com.melmelia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.melmelia.sdk.data.GameRoleInfo;
import com.melmelia.sdk.data.OrderInfo;
import com.melmelia.sdk.notifier.ExitNotifier;
import com.melmelia.sdk.notifier.InitNotifier;
import com.melmelia.sdk.notifier.LoginNotifier;
import com.melmelia.sdk.notifier.LogoutNotifier;
import com.melmelia.sdk.notifier.PayNotifier;
import com.melmelia.sdk.notifier.SwitchAccountNotifier;

import java.util.UUID;

public class SuperSYSDK {
    private static final String TAG = "SuperSYSDK";
    private static final SuperSYSDK INSTANCE = new SuperSYSDK();

    /** Set by tests alone: makes billing answer paid. */
    public boolean answerPaid = false;

    private String account;
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private SwitchAccountNotifier switchAccountNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    public static SuperSYSDK getInstance() {
        return INSTANCE;
    }

    public void setIsLandScape(boolean isLandScape) {
        Log.d(TAG, "setIsLandScape " + isLandScape);
    }

    public SuperSYSDK setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
        return this;
    }

    public SuperSYSDK setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
        return this;
    }

    public SuperSYSDK setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
        return this;
    }

    public SuperSYSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    public SuperSYSDK setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }

    public SuperSYSDK setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
        return this;
    }

    public void init(Activity activity, String productCode, String productKey) {
        if (productCode.isEmpty() || productKey.isEmpty()) {
            initNotifier.onFailed("productCode and productKey are required", "");
        } else {
            initNotifier.onSuccess();
        }
    }

    public void login(Activity activity) {
        askAccount(activity, false);
    }

    /** The SDK's own account menu raises this. */
    public void switchAccount(Activity activity) {
        askAccount(activity, true);
    }

    private void askAccount(Activity activity, final boolean isSwitch) {
        final EditText field = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(isSwitch ? "Switch account" : "Sign in").setView(field)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uid = field.getText().toString();
                        if (uid.isEmpty()) {
                            if (isSwitch) {
                                switchAccountNotifier.onFailed("no account entered", "");
                            } else {
                                loginNotifier.onFailed("no account entered", "");
                            }
                            return;
                        }
                        account = uid;
                        String token = UUID.randomUUID().toString();
                        if (isSwitch) {
                            switchAccountNotifier.onSuccess(uid, token);
                        } else {
                            loginNotifier.onSuccess(uid, token);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isSwitch) {
                            switchAccountNotifier.onCancel();
                        } else {
                            loginNotifier.onCancel();
                        }
                    }
                })
                .show();
    }

    public void logout(Activity activity) {
        if (account == null) {
            logoutNotifier.onFailed("not signed in", "");
            return;
        }
        account = null;
        logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.d(TAG, "setGameRoleInfo " + roleInfo + (isCreate ? ", new role" : ", existing role"));
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.d(TAG, "pay " + orderInfo + " for " + roleInfo);
        if (answerPaid) {
            payNotifier.onSuccess(UUID.randomUUID().toString(), orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        } else {
            payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid: this stand-in has no billing", "");
        }
    }

    public boolean isShowExitDialog() {
        return false;
    }

    public void exit(Activity activity) {
        exitNotifier.onSuccess();
    }
}
