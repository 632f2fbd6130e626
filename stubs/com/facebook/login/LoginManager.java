// Stand-in for the Facebook SDK's LoginManager: the login asks the host activity for a result (no Facebook app or network); RESULT_OK signs the device's local user in, RESULT_CANCELED cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /**
     * The request code of the login screen; its result comes back through CallbackManager.
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.stand_in.LOGIN";

    private static LoginManager instance;

    private LoginBehavior loginBehavior;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        if (loginBehavior != null) {
            intent.putExtra("loginBehavior", loginBehavior.name());
        }
        // The SDK opens Facebook's own login screen; here only an activity that handles this
        // action can end the login, through its result code.
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the SDK's logOut also clears the current profile.
        AccessToken.clearCurrentAccessToken();
    }

    private void onLoginResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new LoginResult(AccessToken.signInLocalUser()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Login failed (result code " + resultCode + ")."));
        }
    }
}
