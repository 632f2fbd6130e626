/*
 * Runs account authentication for a game client as one shared instance: IdP login and Gamebase
 * server login, account mapping, logout, withdrawal and account transfer. Each public operation
 * checks the current login state and usually sets one shared in-progress flag. It then calls an
 * IdP through AuthProviderManager and/or a server manager built in initialize, and reports through
 * a wrapped callback that clears the flag and records the last error. The current AuthToken, the
 * last logged-in provider and its third IdP code are kept in fields and mirrored to preferences,
 * together with extra login params and a sub code. Registered token listeners are told whenever
 * the token is set or cleared. initialize must succeed before the operations run, because it
 * creates the managers and the loading indicator they use.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.logout.LogoutImpl;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.auth.withdrawal.WithdrawalManagerImpl;
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration;
import com.pridalio.android.gamebase.authprovider.ProviderCredentials;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.component.ComponentBase;
import com.pridalio.android.gamebase.config.ApiHandler;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.AuthListener;
import com.pridalio.android.gamebase.listener.AuthTokenListener;
import com.pridalio.android.gamebase.loading.LoadingIndicator;
import com.pridalio.android.gamebase.login.LoginManager;
import com.pridalio.android.gamebase.login.LoginManagerImpl;
import com.pridalio.android.gamebase.result.ResultHandler;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.token.TokenManager;
import com.pridalio.android.gamebase.token.TokenManagerImpl;
import com.pridalio.android.gamebase.transfer.TransferManager;
import com.pridalio.android.gamebase.transfer.TransferManagerImpl;
import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.core.ErrorChecker;
import com.pridalio.android.gamebase.core.Validate;
import com.pridalio.android.gamebase.errorreport.ErrorReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Single shared instance reached only through getInstance, since the constructor is private. The
 * getters that test authProviderManager for null return null before initialize. The login,
 * mapping, logout, withdrawal and transfer operations call the managers directly, so they depend
 * on initialize having succeeded first.
 */
public final class GamebaseAuthImpl extends ComponentBase {
    /**
     * Holder idiom: SingletonHolder is loaded, and its static field created, on the first call
     * here. JVM class initialization then guarantees that every caller gets the same object
     * without explicit locking.
     */
    public static GamebaseAuthImpl getInstance() {
        return GamebaseAuthImpl.SingletonHolder.instance;
    }

    private GamebaseAuthImpl() {

    }

    @Nullable
    public String getProviderUserId(@NonNull String providerName) {
        // authProviderManager is only created by initialize, so before that this answers null
        // rather than throwing.
        if (authProviderManager == null) {
            return null;
        }

        return authProviderManager.getUserId(providerName);
    }

    /**
     * Logged-in state is derived solely from the in-memory token having a non-empty user id. There
     * is no separate flag, so clearing or replacing the token through setAuthToken changes the
     * answer at once.
     */
    public boolean isLoggedIn() {
        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();

        return !StringUtils.isEmpty(userId);
    }

    @Nullable
    public String getAccessToken() {
        final AuthToken authToken = getAuthToken();
        return authToken.getAccessToken();
    }

    @Nullable
    public String getUserId() {
        final AuthToken authToken = getAuthToken();
        return authToken.getUserId();
    }

    /**
     * Lazily supplies an empty AuthToken when the field is still null, so the public getters can
     * be called before initialize without a null check on the token itself.
     */
    private AuthToken getAuthToken() {
        if (authToken == null) {
            authToken = new AuthToken();
        }
        return authToken;
    }

    /**
     * Reports a ban only from lastAuthException, which every wrapped callback overwrites. It
     * returns null both when the latest wrapped result had no error and when that error carries no
     * ban data that BanInfo.from can read; each case logs a warning.
     */
    @Nullable
    public BanInfo getBanInfo() {
        GamebaseException e = getLastAuthException();
        if (e == null) {
            Logger.w(TAG, "getBanInfo() : null");
            return null;
        }

        BanInfo banInfo = BanInfo.from(e);
        if (banInfo == null) {
            Logger.w(TAG, "getBanInfo() : null");
            return null;
        }

        return banInfo;
    }

    /**
     * Set in memory by setLastLoggedInProvider only when a non-empty code is given. At initialize
     * it is reloaded from preferences and kept only if it matches a configured IdP, otherwise it
     * is null.
     */
    @Nullable
    public String getLastLoggedInThirdIdPCode() {
        return lastLoggedInThirdIdPCode;
    }

    /**
     * Loaded from preferences at initialize and updated on each successful login, or set to null
     * when a failed last-provider login is told to reset it.
     */
    @Nullable
    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    @Nullable
    public AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
        if (authProviderManager == null) {
            return null;
        }

        return authProviderManager.getProfile(providerName);
    }

    /**
     * This method returns the provider manager's access token for the given provider.
     */
    @Nullable
    public String getProviderAccessToken(@NonNull String providerName) {
        // Returns null before initialize for the same reason as getProviderUserId; after that the
        // answer comes entirely from authProviderManager.
        if (authProviderManager == null) {
            return null;
        }

        return authProviderManager.getAccessToken(providerName);
    }

    /**
     * Reads the mapping keys from the current in-memory token, so after a mapping change this
     * reflects whatever applyGuestMapping or applyMappingsAndLogout copied into it.
     */
    public List<String> getAuthMappingInfoKeyList() {
        final AuthToken authToken = getAuthToken();

        return authToken.getAuthMappingInfoKeyList();
    }

    /**
     * Returns null on success or the AuthProviderManager error on failure. On failure it returns
     * before the token, flags and managers below are set, so those keep whatever an earlier
     * initialize left, or stay null on a first call. authProviderManager itself is replaced even
     * when its initialize fails.
     */
    @Nullable
    public GamebaseException initialize(
            @NonNull Context context,
            @NonNull LaunchingInfo launchingInfo,
            boolean isForceRemoteSettings,
            boolean enableBanInfo) {
        Map<String, Object> idpInfo = launchingInfo.getIdpInfo();

        authProviderManager = new AuthProviderManager();

        Map<String, Object> tcgbForceRemoteSettings = null;
        // Any exception here, including one from a missing force-remote-settings object or a JSON
        // failure, is logged and leaves the map null. AuthProviderManager.initialize then receives
        // null for it.
        try {
            tcgbForceRemoteSettings = JsonUtil.toMap(launchingInfo.getTcgbForceRemoteSettings().toJsonString());
        } catch (Exception e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        }

        GamebaseException error = authProviderManager.initialize(context, idpInfo, tcgbForceRemoteSettings, isForceRemoteSettings);
        if (ErrorChecker.isError(error)) {
            return error;
        }

       // The in-memory token starts empty after every initialize, so isLoggedIn is false until a
       // login completes. loginWithLastLoggedInProvider covers this by reading the stored token
       // from preferences when the memory token has no access token.
       authToken = new AuthToken();
       lastLoggedInProvider = loadLastLoggedInProviderName();
       lastLoggedInThirdIdPCode = loadLastThirdIdPCode(idpInfo);
       // showBanInfo decides later, in handleBanInfo, whether a ban error opens the ban UI before
       // the caller's callback runs.
       showBanInfo = enableBanInfo;
       // Reset so that a flag left set by an operation before a re-initialize cannot block the
       // first new login with a 3010 refusal.
       loginInProgress = false;
       loadingIndicator = new LoadingIndicator();

       GamebaseWebSocket ws = GamebaseWebSocket.getInstance();

       String apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
       String appId = GamebaseSystemInfo.getInstance().getAppId();

       // Every server-side manager is built from the same web socket instance, server API version
       // and app id, so they all talk to the same endpoint configuration.
       loginManager = new LoginManagerImpl(ws, apiVersion, appId);
       tokenManager = new TokenManagerImpl(ws, apiVersion, appId);
       logoutManager = new LogoutImpl(ws, apiVersion, appId);

       // One WithdrawalManagerImpl object is stored under two interfaces, so permanent and
       // temporary withdrawal share its state.
       WithdrawalManagerImpl withdrawalImpl = new WithdrawalManagerImpl(ws, apiVersion, appId);
       withdrawalManager = withdrawalImpl;
       temporaryWithdrawalManager = withdrawalImpl;

       transferManager = new TransferManagerImpl(ws, apiVersion, appId);
       return null;
    }

    /**
     * Login with ready-made IdP credentials. Checks run in a fixed order: null credentials, empty
     * provider name, already logged in unless the credentials carry the ignore flag, then a branch
     * for credentials that already hold a Gamebase access token, and only then the in-progress
     * check.
     */
    public void login(final Activity activity,
                      final ProviderCredentials providerCredentials,
                       final GamebaseDataCallback<AuthToken> callback) {

        // Wrapped once here so that every early return below still records the error for
        // getBanInfo and is logged.
        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        if (providerCredentials == null) {
            Logger.w(TAG, "login() failed : 'providerCredential' is null'");
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3, "'providerCredential' is null"));
            return;
        }

        final String providerName = providerCredentials.getProviderName();
        if (StringUtils.isEmpty(providerName)) {
            Logger.w(TAG, "login() failed : 'providerName' is not exist'");
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3, "'providerName' is empty'"));
            return;
        }

        Logger.d(TAG, "login(" + providerName + ")");

        // A second login while logged in is refused with 3201 unless the credentials carry
        // ignore_already_logged_in set to true, as isIgnoreAlreadyLoggedIn requires.
        if (isLoggedIn() && !isIgnoreAlreadyLoggedIn(providerCredentials)) {
            final String msg = "You are already logged in.";
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3201, msg));
            return;
        }

        // Credentials holding gamebase_access_token take the token re-login path. The raw callback
        // is passed because loginForLastLoggedIn wraps it itself and does its own in-progress
        // check and marking.
        if (providerCredentials.hasKey(GAMEBASE_ACCESS_TOKEN_KEY)) {
            loginForLastLoggedIn(activity, providerCredentials, false, callback);
            return;
        }

        if (isLoginInProgress()) {
            Logger.e(TAG, LOGIN_PROGRESS_MESSAGE);
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        // Marked before the config lookup, so a missing config is reported through the wrapped
        // callback, which clears the flag again since the error code is not 3010.
        markLoginInProgress();

        // A null configuration means the provider name has no IdP entry in the launching data; the
        // 3202 message points at the build module or console.
        final AuthProviderConfiguration config = authProviderManager.getIdpConfiguration(providerName);
        if (config == null) {
            final String msg = "IdP info(" + providerName + ") is not exist! Check build module or Gamebase console.";
            Logger.w(TAG, "Invalid provider initSettings: " + msg);
            wrappedCallback.onCallback(null,
                    GamebaseError.newErrorWithAppendMessage(
                            AUTH_CLASS_NAME,
                            3202,
                            msg));
            return;
        }

        // The wrapped callback is handed on, so the server login's success or failure is what
        // finally clears the in-progress flag.
        loginWithIdPCredential(activity, config, providerCredentials, wrappedCallback);
    }

    /**
     * Login where the IdP SDK is driven first. authProviderManager.login produces the credentials,
     * and only then does loginWithIdPCredential perform the server login. Unlike the credentials
     * overload it does not test the provider name for emptiness, and its ignore flag comes from
     * additionalParams.
     */
    public void login(final Activity activity,
                      final String providerName,
                      final Map<String, Object> additionalParams,
                      final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        if (isLoggedIn() && !isIgnoreAlreadyLoggedInOption(additionalParams)) {
            final String msg = "You are already logged in.";
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3201, msg));
            return;
        }

        if (isLoginInProgress()) {
            Logger.e(TAG, LOGIN_PROGRESS_MESSAGE);
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        // Marked before the IdP SDK starts, so any further login, mapping or forced-mapping call
        // made while the IdP screen is open is refused with 3010.
        markLoginInProgress();

        authProviderManager.login(activity, providerName, additionalParams, (providerCredential, error) -> {
            // An IdP failure goes straight to the wrapped callback, which clears the in-progress
            // flag; nothing is stored or logged out on this path.
            if (error != null) {
                Logger.d(TAG, "Login to provider " + providerName + " failed.");
                wrappedCallback.onCallback(null, error);
                return;
            }

            final AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(providerName);
            ProviderCredentials credentials = providerCredential;
            // 추가 파라미터가 있으면 IdP 로그인 결과와 합쳐서 새 credential 을 만듦
            if (additionalParams != null && !additionalParams.isEmpty() && credentials != null) {
                // The copy starts from additionalParams and then takes the IdP result, so the IdP
                // value wins on a shared key. For example, {k:1, show_loading_animation:false}
                // merged with {k:2} gives {k:2, show_loading_animation:false}.
                final Map<String, Object> params = new HashMap<>(additionalParams);
                params.putAll(credentials.getParams());
                credentials = new ProviderCredentials(params);
            }
            loginWithIdPCredential(activity, authProviderConfiguration, credentials, wrappedCallback);
        });
    }

    /**
     * Re-authenticates with a Gamebase access token carried in the credentials instead of an IdP
     * login. fromLoginWithLastLoggedInProvider is true only when called from
     * loginWithLastLoggedInProvider, and it changes how much state onLastLoggedInLoginFailed
     * clears after a failure.
     */
    private void loginForLastLoggedIn(
            final Activity activity,
            @NonNull final ProviderCredentials providerCredentials,
            final boolean fromLoginWithLastLoggedInProvider,
            final GamebaseDataCallback<AuthToken> callback) {

        Logger.d(TAG, "loginForLastLoggedIn()");
        final GamebaseDataCallback callbackWrapper = wrapDataCallback(callback);

        if (isLoginInProgress()) {
            Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");
            callbackWrapper.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        // Set before argument validation; each validation failure below goes through the wrapper,
        // which clears it again.
        markLoginInProgress();

        // Both values are cast to String, so the credential map must hold strings under
        // provider_name and gamebase_access_token.
        final String providerName = (String)providerCredentials.getValue(PROVIDER_NAME_KEY);
        final String accessToken = (String)providerCredentials.getValue(GAMEBASE_ACCESS_TOKEN_KEY);

        if (StringUtils.isEmpty(providerName)) {
            final String msg = "'providerName' is empty'";
            callbackWrapper.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3, msg));
            return;
        }
        if (StringUtils.isEmpty(accessToken)) {
            final String msg = "'accessToken' is empty";
            callbackWrapper.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3, msg));
            return;
        }

        Logger.v(TAG, "providerName: " + providerName);
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken));

        // Token re-login is refused with 3002 when authProviderManager.isLoggedOut returns false
        // for the provider, and the message directs the caller to a normal Gamebase.login for that
        // provider.
        if (!authProviderManager.isLoggedOut(providerName)) {
            final String msg = "This provider(" + providerName + ") does not support the loginForLastLoggedIn.\nPlease call Gamebase.login(\"" + providerName + "\").";
            callbackWrapper.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3002, msg));
            return;
        }

        // Restores the extra params and sub code that loginWithIdPCredential stored after its last
        // successful login. A JSON parse failure is only logged and the request goes out with null
        // extra params.
        Map<String, Object> additionalParams = null;
        try {
            additionalParams = PreferencesUtil.Companion.getMap(AUTH_EXTRA_PARAMS_KEY);
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
        }
        final String subCode = PreferencesUtil.Companion.getString(GAMEBASE_SUB_CODE_KEY, null);
        showLoading(loadingIndicator, activity, providerCredentials.getParams());
        // Sends both the in-memory access token, which is empty right after initialize, and the
        // token from the credentials. On success the stored third IdP code is reused, since this
        // path has no provider configuration of its own.
        loginManager.loginForLastLoggedIn(providerName, getAccessToken(), accessToken, subCode, additionalParams, new LoginManager.LastLoggedInCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoading(loadingIndicator);
                applyLoginResult(providerName, authToken, getLastLoggedInThirdIdPCode());
                callbackWrapper.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                hideLoading(loadingIndicator);
                onLastLoggedInLoginFailed(activity, providerName, authToken, exception, providerCredentials, fromLoginWithLastLoggedInProvider, shouldClearAuthToken, shouldResetLastLoggedInProvider, callbackWrapper);
            }
        });
    }

    /**
     * Maps another IdP, using ready-made credentials, to the current account. It needs a logged-in
     * user and a provider name. The mapping result goes through performMapping and
     * createAddMappingCallback, which update the current token's mapping list.
     */
    public void addMapping(
            final Activity activity,
            @NonNull final ProviderCredentials providerCredentials,
            final GamebaseDataCallback<AuthToken> callback) {

        final String providerName = providerCredentials.getProviderName();
        Logger.d(TAG, "addMapping with IdP Credential(" + providerName + ")");

        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        if (StringUtils.isEmpty(providerName)) {
            Logger.e(TAG, "providerName is needed");
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3));
            return;
        }

        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();
        final String accessToken = getAccessToken();
        // Validate.checkNotBlank guards the user id and access token after the isLoggedIn check,
        // before either is sent to the server.
        Validate.checkNotBlank(userId, "userId");
        Validate.checkNotBlank(accessToken, "accessToken");

        Logger.v(TAG, "userId: " + ((userId != null) ? userId : "null"));
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken));

        final AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(providerName);

        // The configuration lookup happens before this check, but the in-progress mark comes after
        // it, so a refused call leaves the flag to the operation that holds it.
        if (isLoginInProgress()) {
            Logger.e(TAG, LOGIN_PROGRESS_MESSAGE);
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        markLoginInProgress();
        performMapping(activity, providerName, userId, accessToken, authProviderConfiguration, providerCredentials, wrappedCallback);
    }

    /**
     * Mapping preceded by an IdP login driven through authProviderManager.login with
     * additionalParams. The user id and access token are read before the IdP step, so the mapping
     * targets the account that was logged in when the call started.
     */
    public void addMappingWithParams(
            final Activity activity,
            @NonNull final String providerName,
            final Map<String, Object> additionalParams,
            final GamebaseDataCallback<AuthToken> callback) {

        Logger.d(TAG, "addMapping(" + providerName + ")");

        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();
        final String accessToken = getAccessToken();
        Validate.checkNotBlank(userId, "userId");
        Validate.checkNotBlank(accessToken, "accessToken");

        Logger.v(TAG, "userId: " + ((userId != null) ? userId : "null"));
        Logger.v(TAG, "accessToken: " + maskSecret(accessToken));

        if (isLoginInProgress()) {
            Logger.w(TAG, LOGIN_PROGRESS_MESSAGE);
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        markLoginInProgress();

        // Wrapped in a Runnable because it must run either directly or from the IdP logout
        // callback below, depending on the forceLogin branch.
        final Runnable loginAndMappingRunnable = () -> authProviderManager.login(activity, providerName, additionalParams, (providerCredential, error) -> {
            if (error != null) {
                Logger.d(TAG, "Login to provider " + providerName + " failed.");
                wrappedCallback.onCallback(null, error);
                return;
            }

            final AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(providerName);
            performMapping(activity, providerName, userId, accessToken, authProviderConfiguration, providerCredential, wrappedCallback);
        });

        // forceLogin is consumed once here. The IdP logout only runs first when the provider
        // differs from the last logged-in one, and the login and mapping run from the logout
        // callback; otherwise they run directly.
        if (isForceLogin()) {
            setForceLogin(false);

            // The comparison ignores case and treats a null last provider as different, because
            // equalsIgnoreCase(null) is false. For example, "google" against a last provider
            // "Google" runs the login directly, while "google" against "guest" logs the IdP out
            // first.
            final boolean isNewLogin = !providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider());
            if (isNewLogin) {
                // The logout error is ignored; the IdP login and mapping run from the logout
                // callback whatever its outcome.
                authProviderManager.logout(activity, providerName, logoutError -> loginAndMappingRunnable.run());
            } else {
                loginAndMappingRunnable.run();
            }
        } else {
            loginAndMappingRunnable.run();
        }
    }

    /**
     * Runs the server mapping call with loading shown, and hides the loading before any result
     * handling. Errors 110 and 101 are forwarded untouched. Other errors either arm forceLogin
     * (3302) or log the IdP out, and are then reported through ErrorReporter before reaching the
     * mapping callback.
     */
    private void performMapping(Activity activity, String providerName, String userId, String accessToken,
            AuthProviderConfiguration configuration, ProviderCredentials providerCredential, GamebaseDataCallback<AuthToken> callback) {

        final String thirdIdPCode = configuration.getThirdIdPCode();
        showLoading(loadingIndicator, activity, providerCredential.getParams());
        // The shared mapping callback updates the token on success and forwards to the wrapped
        // callback, which clears the in-progress flag.
        final TokenManager.TokenCallback tokenCallback = createAddMappingCallback(providerName, thirdIdPCode, callback);

        tokenManager.addMapping(userId, accessToken, configuration, providerCredential, new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoading(loadingIndicator);
                tokenCallback.onSuccess(authToken);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException error) {
                hideLoading(loadingIndicator);

                if (error != null) {
                    final int errorCode = error.getCode();
                    if (errorCode == 110 || errorCode == 101) {
                        tokenCallback.onFailure(authToken, error);
                        return;
                    }
                    // Setting forceLogin makes the next addMappingWithParams or
                    // addMappingForciblyWithIdPLogin call log the IdP out first when its provider
                    // differs from the last logged-in one. The IdP session is not logged out here.
                    if (errorCode == 3302) {
                        setForceLogin(true);
                    } else if (authProviderManager != null) {
                        authProviderManager.logout(activity, providerName, null);
                    }
                    new ErrorReporter().report(error);
                }
                tokenCallback.onFailure(authToken, error);
            }
        });
    }

    /**
     * Forced variant of performMapping: the server call also carries forcingMappingKey. Its
     * failure handling is the same except for the 3302 branch: every error other than 110 and 101
     * logs the IdP out and is reported.
     */
    private void performLoginAndMapping(Activity activity, String providerName, String userId, String accessToken,
            String forcingMappingKey, AuthProviderConfiguration configuration, ProviderCredentials providerCredential,
            GamebaseDataCallback<AuthToken> callback) {

        final String thirdIdPCode = configuration.getThirdIdPCode();
        showLoading(loadingIndicator, activity, providerCredential.getParams());
        final TokenManager.TokenCallback tokenCallback = createAddMappingCallback(providerName, thirdIdPCode, callback);

        tokenManager.addMappingForcibly(userId, accessToken, forcingMappingKey, configuration, providerCredential, new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoading(loadingIndicator);
                tokenCallback.onSuccess(authToken);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException error) {
                hideLoading(loadingIndicator);

                if (error != null) {
                    final int errorCode = error.getCode();
                    if (errorCode == 110 || errorCode == 101) {
                        tokenCallback.onFailure(authToken, error);
                        return;
                    }
                    if (authProviderManager != null) {
                        authProviderManager.logout(activity, providerName, null);
                    }
                    new ErrorReporter().report(error);
                }
                tokenCallback.onFailure(authToken, error);
            }
        });
    }

    /**
     * Forced mapping preceded by an IdP login. The user id and token are logged before the
     * logged-in check, and the same forceLogin rule as addMappingWithParams decides whether an IdP
     * logout runs first.
     */
    public void addMappingForciblyWithIdPLogin(
            Activity activity,
            String providerName,
            String forcingMappingKey,
            Map<String, Object> additionalProviderInfo,
            GamebaseDataCallback<AuthToken> callback) {

        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "forcingMappingKey: " + maskSecret(forcingMappingKey));
        Logger.i(TAG, "additionalProviderInfo: " + additionalProviderInfo);

        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        if (isLoginInProgress()) {
            Logger.e(TAG, LOGIN_PROGRESS_MESSAGE);
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        markLoginInProgress();

        final Runnable loginAndMappingRunnable = () -> authProviderManager.login(activity, providerName, additionalProviderInfo, (providerCredential, error) -> {
            if (error != null) {
                Logger.d(TAG, "Login to provider " + providerName + " failed.");
                wrappedCallback.onCallback(null, error);
                return;
            }

            final AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(providerName);
            Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);

            performLoginAndMapping(activity, providerName, userId, accessToken, forcingMappingKey, authProviderConfiguration, providerCredential, wrappedCallback);
        });

        // forceLogin is reset before branching, so it affects only this one call even if the IdP
        // logout or login then fails.
        if (isForceLogin()) {
            setForceLogin(false);
            final boolean isNewLogin = !providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider());
            if (isNewLogin) {
                authProviderManager.logout(activity, providerName, logoutError -> loginAndMappingRunnable.run());
            } else {
                loginAndMappingRunnable.run();
            }
        } else {
            loginAndMappingRunnable.run();
        }
    }

    /**
     * Forced mapping with ready-made credentials. Unlike addMapping, it looks up the configuration
     * only after marking progress, and it does not call Validate on the user id or token.
     */
    public void addMappingForcibly(Activity activity,
                                   @NonNull ProviderCredentials providerCredentials,
                                   String forcingMappingKey,
                                   GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        final String providerName = providerCredentials.getProviderName();
        Logger.d(TAG, "addMappingForcibly with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "forcingMappingKey: " + maskSecret(forcingMappingKey));

        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        if (StringUtils.isEmpty(providerName)) {
            Logger.e(TAG, "providerName is needed");
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3));
            return;
        }

        if (isLoginInProgress()) {
            Logger.e(TAG, LOGIN_PROGRESS_MESSAGE);
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        markLoginInProgress();

        final AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(providerName);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        performLoginAndMapping(activity, providerName, userId, accessToken, forcingMappingKey, authProviderConfiguration, providerCredentials, wrappedCallback);
    }

    /**
     * Forced mapping driven by a ticket instead of credentials or an IdP login. The ticket's
     * idPCode serves as the provider name for the configuration lookup and for applyGuestMapping.
     * Failures are forwarded without any IdP logout or error report.
     */
    public void addMappingForciblyWithTicket(
            Activity activity,
            ForcingMappingTicket forcingMappingTicket,
            GamebaseDataCallback<AuthToken> callback) {

        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with ForcingMappingTicket");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final AuthToken authToken = getAuthToken();
        final String currentUserId = authToken.getUserId();
        final String currentUserAccessToken = getAccessToken();

        Logger.v(TAG, "currentUserId: " + currentUserId);
        Logger.v(TAG, "currentUserAccessToken: " + maskSecret(currentUserAccessToken));

        if (forcingMappingTicket == null) {
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 3, "forcingMappingTicket is null!"));
            return;
        }

        // The ticket's idPCode is read only after the null check above, so a null ticket is
        // reported with error 3 and the in-progress flag is never set.
        final String idPCode = forcingMappingTicket.idPCode;
        Logger.v(TAG, "providerName: " + idPCode);
        Logger.v(TAG, "forcingMappingTicket: " + forcingMappingTicket);

        if (isLoginInProgress()) {
            Logger.e(TAG, "Previous process is not finished. Try after that previous one is finished.");
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }

        markLoginInProgress();

        final AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(idPCode);
        Logger.v(TAG, "authProviderConfiguration: " + authProviderConfiguration);

        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();
        // Uses the overload without params, so loading is always shown here; no
        // show_loading_animation option can suppress it.
        showLoading(loadingIndicator, activity);
        final TokenManager.TokenCallback tokenCallback = createAddMappingCallback(idPCode, thirdIdPCode, wrappedCallback);

        tokenManager.addMappingWithTicket(currentUserId, currentUserAccessToken, forcingMappingTicket, new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoading(loadingIndicator);
                tokenCallback.onSuccess(authToken);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException error) {
                hideLoading(loadingIndicator);
                tokenCallback.onFailure(authToken, error);
            }
        });
    }

    /**
     * Removes one IdP mapping from the current account. On success the returned token's mapping
     * list is copied onto the current token and that IdP is logged out, while the user id and
     * access token stay as they were.
     */
    public void removeMapping(Activity activity, String targetProviderName, GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + targetProviderName + ")");

        final GamebaseCallback callbackWrapper = wrapCallback(callback);

        if (!isLoggedIn()) {
            callbackWrapper.onCallback(GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        String lastLoggedInProvider = getLastLoggedInProvider();
        AuthToken authToken = getAuthToken();
        String userId = authToken.getUserId();
        String accessToken = getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.checkNotBlank(userId, "userId");
        Validate.checkNotBlank(accessToken, "accessToken");

        if (isLoginInProgress()) {
            Logger.e(TAG, LOGIN_PROGRESS_MESSAGE);
            callbackWrapper.onCallback(GamebaseError.newError(AUTH_CLASS_NAME, 3010));
            return;
        }
        markLoginInProgress();

        // The flag is marked before the loading is shown, and the wrapped callback clears it on
        // either result because neither carries 3010.
        showLoading(loadingIndicator, activity);
        tokenManager.removeMapping(targetProviderName, userId, accessToken, new TokenManager.TokenRemoveCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoading(loadingIndicator);
                applyMappingsAndLogout(activity, targetProviderName, authToken);
                callbackWrapper.onCallback(null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException error) {
                hideLoading(loadingIndicator);
                callbackWrapper.onCallback(error);
            }
        });
    }

    /**
     * Logs out in stages: IdP logout, server token expiry, local clear, callback. The two skip
     * options read Boolean values from additionalParams, so any value stored under those keys must
     * be a non-null Boolean.
     */
    public void logout(Activity activity, Map<String, Object> additionalParams, GamebaseCallback callback) {
        Logger.d(TAG, "logout()");

        final GamebaseCallback callbackWrapper = wrapCallback(callback);

        if (!isLoggedIn()) {
            callbackWrapper.onCallback(GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.checkNotBlank(userId, "userId");
        Validate.checkNotBlank(accessToken, "accessToken");

        if (additionalParams != null && additionalParams.containsKey(SKIP_EXPIRE_GAMEBASE_TOKEN_KEY)) {
            // When true, neither the IdP nor the server is contacted and loading is never shown;
            // the local state is cleared and success reported at once.
            if ((boolean)additionalParams.get(SKIP_EXPIRE_GAMEBASE_TOKEN_KEY)) {
                // 게임베이스 토큰 만료 요청 없이, 즉시 로그아웃완료 처리
                clearLoginState(activity);
                callbackWrapper.onCallback(null);
                return;
            }
        }

        // Loading is shown only with an activity, matching clearLoginState, which hides it only
        // when an activity is passed.
        if (activity != null) {
            showLoading(loadingIndicator, activity, additionalParams);
        }

        // (1) IdP 로그아웃 요청
        logoutFromIdP(activity, additionalParams, e -> {

            // (2) 게임베이스 토큰 만료 요청
            logoutManager.logout(userId, accessToken, error -> {
                // (3) 에러 확인, error 아닌 경우에도 아래 로직 수행.
                if (!Gamebase.isSuccess(error)) {
                    // A failed server expiry is only logged here; the local state is still cleared
                    // and the caller still receives a null error.
                    Logger.w(TAG, error.toString());
                }
                // (4) 캐시 로그아웃 처리
                clearLoginState(activity);
                // (5) 로그아웃 처리 완료 callback
                callbackWrapper.onCallback(null);
            });
        });
    }

    /**
     * Permanent withdrawal. The server request runs first; only on success is the local token
     * cleared and are all IdPs withdrawn. The caller then gets null regardless of the IdP outcome,
     * while a server failure is passed on and reported.
     */
    public void withdraw(Activity activity, GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        final GamebaseCallback callbackWrapper = wrapCallback(callback);

        if (!isLoggedIn()) {
            callbackWrapper.onCallback(GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final AuthToken authToken = getAuthToken();
        final String userId = authToken.getUserId();
        final String accessToken = getAccessToken();
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        Validate.checkNotBlank(userId, "userId");
        Validate.checkNotBlank(accessToken, "accessToken");

        showLoading(loadingIndicator, activity);
        withdrawalManager.withdraw(userId, accessToken, error -> {
            hideLoading(loadingIndicator);

            if (Gamebase.isSuccess(error)) {
                // Clearing and notifying before the IdP withdrawal means listeners see the empty
                // token even if an IdP step is slow.
                refreshAuthToken();
                withdrawFromIdP(activity, e -> callbackWrapper.onCallback(null));
            } else {
                callbackWrapper.onCallback(error);
                new ErrorReporter().report(error);
            }
        });
    }

    /**
     * Requests temporary withdrawal for the current user. The info goes to the caller only on
     * success; on failure the caller gets null data with the error. No in-progress flag is
     * involved.
     */
    public void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        final GamebaseDataCallback callbackWrapper = wrapDataCallback(callback);

        Logger.d(TAG, "requestTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            callbackWrapper.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();
        temporaryWithdrawalManager.requestTemporaryWithdrawal(userId, accessToken, (withdrawalInfo, error) -> {
            if (Gamebase.isSuccess(error)) {
                Logger.v(TAG, "requestTemporaryWithdrawal succeeded");
                callbackWrapper.onCallback(withdrawalInfo, null);
            } else {
                Logger.w(TAG, "requestTemporaryWithdrawal failed : " + error.toString());
                callbackWrapper.onCallback(null, error);
            }
        });
    }

    /**
     * Cancels a pending temporary withdrawal. Only the error, or null on success, is passed on.
     */
    public void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
        final GamebaseCallback callbackWrapper = wrapCallback(callback);

        Logger.d(TAG, "cancelTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            callbackWrapper.onCallback(GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();
        temporaryWithdrawalManager.cancelTemporaryWithdrawal(userId, accessToken, error -> {
            if (Gamebase.isSuccess(error)) {
                Logger.v(TAG, "cancelTemporaryWithdrawal succeeded");
                callbackWrapper.onCallback(null);
            } else {
                Logger.w(TAG, "cancelTemporaryWithdrawal failed : " + error.toString());
                callbackWrapper.onCallback(error);
            }
        });
    }

    /**
     * Asks the server for the account's transfer information. On failure the caller still receives
     * whatever info object the manager supplied alongside the error.
     */
    public void askTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        transferManager.askTransferAccount(userId, accessToken, new TransferManager.AskTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                wrappedCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                Logger.d(TAG, error.toString());
                wrappedCallback.onCallback(transferAccountInfo, error);
            }
        });
    }

    /**
     * Requests the transfer information, with the same success and failure forwarding as
     * askTransferAccount.
     */
    public void requestTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        Logger.d(TAG, "askTransferAccount()");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        transferManager.requestTransferAccount(userId, accessToken, new TransferManager.RequestTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                wrappedCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                Logger.d(TAG, error.toString());
                wrappedCallback.onCallback(transferAccountInfo, error);
            }
        });
    }

    /**
     * Renews the transfer account using the given configuration. The ids are read before the
     * logged-in check, but a logged-out user is still refused with error 2 before any request.
     */
    public void renewTransferAccount(
            @NonNull TransferAccountRenewConfiguration renewConfiguration,
            final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        Logger.d(TAG, "renewTransferAccount()");

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_CLASS_NAME, 2));
            return;
        }

        transferManager.renewTransferAccount(userId, accessToken, renewConfiguration, new TransferManager.RenewTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                wrappedCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onFailure(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                Logger.d(TAG, error.toString());
                wrappedCallback.onCallback(transferAccountInfo, error);
            }
        });
    }

    /**
     * Logs in by taking over another account via transfer code and account id. This is allowed
     * when not logged in, or when logged in as guest; any other logged-in provider is refused with
     * error 9 naming that provider. The login uses the device's guest identifier as its IdP
     * credential.
     */
    public void transferAccountWithIdPLogin(@NonNull String transferCode, @NonNull String accountId, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "transferAccountWithIdPLogin()");

        final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);

        if (isLoggedIn() && !getLastLoggedInProvider().equalsIgnoreCase(GUEST_PROVIDER)) {
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(AUTH_CLASS_NAME, 9, getLastLoggedInProvider());
            Logger.w(TAG, error.getMessage());
            wrappedCallback.onCallback(null, error);
            return;
        }

        AuthProviderConfiguration authProviderConfiguration = authProviderManager.getIdpConfiguration(GUEST_PROVIDER);
        Logger.i(TAG, "access token: " + maskSecret(isLoggedIn() ? getAccessToken() : null));
        String identifier = AuthProviderManager.getGuestIdentifier();
        Logger.i(TAG, "Guest IdP access token: " + maskSecret(identifier));

        // The credential is built before the configuration check, from
        // AuthProviderManager.getGuestIdentifier, with null as its third argument.
        ProviderCredentials providerCredential = new ProviderCredentials(GUEST_PROVIDER, identifier, null);

        if (authProviderConfiguration == null) {
            final String msg = "IdP info(" + GUEST_PROVIDER + ") is not exist! Check build module or Gamebase console.";
            Logger.w(TAG, "Invalid provider initSettings: " + msg);
            wrappedCallback.onCallback(null,
                    GamebaseError.newErrorWithAppendMessage(
                            AUTH_CLASS_NAME,
                            3202,
                            msg));
            return;
        }

        transferManager.transferAccountWithIdPLogin(transferCode, accountId, authProviderConfiguration, providerCredential, new TransferManager.TransferLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                // The transferred account is recorded as a guest login through saveLoginResult,
                // which passes no third IdP code and notifies listeners with a null one.
                saveLoginResult(GUEST_PROVIDER, authToken);
                wrappedCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException error) {
                // The web socket reconnect is requested before the caller hears of the failure, so
                // a retry made from the callback finds a new connection already under way.
                if (error.getCode() == 101) {
                    // 소켓 통신 관련 에러가 발생한 경우 consumer 로 가기 전 재접속 요청
                    GamebaseWebSocket.getInstance().reconnect();
                }
                Logger.d(TAG, error.toString());
                wrappedCallback.onCallback(authToken, error);
            }
        });
    }

    /**
     * Forwards updated launching data to the provider manager; before initialize there is nothing
     * to update.
     */
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        if (authProviderManager == null) {
            return;
        }
        authProviderManager.onLaunchingInfoUpdate(launchingInfo);
    }

    /**
     * The set is a CopyOnWriteArraySet, so adding a listener twice keeps one entry, and listeners
     * may add or remove entries during notifyListeners without disturbing that loop.
     */
    public void addListener(AuthListener authListener) {
        listeners.add(authListener);
    }

    public void removeListener(AuthListener authListener) {
        listeners.remove(authListener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The core's own token listener: one at a time, so a new initialize replaces the last one.
     */
    public void setAuthTokenListener(AuthTokenListener authTokenListener) {
        listeners.remove(this.authTokenListener);
        this.authTokenListener = authTokenListener;
        listeners.add(authTokenListener);
    }

    public void setLaunchingManager(LaunchingManager launchingManager) {
        this.launchingManager = launchingManager;
    }

    public void setApiHandler(@Nullable ApiHandler apiHandler) {
        this.apiHandler = apiHandler;
    }

    public void setHeartbeat(@Nullable GamebaseHeartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    public void setTerms(@Nullable GamebaseTerms terms) {
        this.terms = terms;
    }

    /**
     * Set to true by performMapping on a 3302 mapping error and reset by the next
     * addMappingWithParams or addMappingForciblyWithIdPLogin.
     */
    public void setForceLogin(boolean isForceLogin) {
        this.forceLogin = isForceLogin;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    /**
     * @param requestCode RC
     * @param resultCode RESULT
     * @param data Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authProviderManager != null) {
            authProviderManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when the key is present and its value is true. The value is cast to
     * boolean, so it must be a non-null Boolean.
     */
    private boolean isIgnoreAlreadyLoggedInOption(Map<String, Object> additionalParams) {
        if (additionalParams != null) {
            if (additionalParams.containsKey(IGNORE_ALREADY_LOGGED_IN_KEY)) {
                return (boolean)additionalParams.get(IGNORE_ALREADY_LOGGED_IN_KEY);
            }
        }

        return false;
    }

    /**
     * Same-user login means a current Gamebase user id exists and the credentials carry the
     * ignore-already-logged-in flag. The failure handlers use it to keep the existing token
     * instead of clearing it.
     */
    private boolean isSameUserLogin(ProviderCredentials providerCredentials) {
        String userId = Gamebase.getUserID();
        return !StringUtils.isEmpty(userId) && isIgnoreAlreadyLoggedIn(providerCredentials);
    }

    /**
     * With skip_idp_logout true the callback runs at once with null. Otherwise every provider name
     * known to the manager is logged out through logoutAll, which then calls back.
     */
    private void logoutFromIdP(Activity activity, Map<String, Object> additionalParams, GamebaseCallback callback) {
        if (additionalParams != null && additionalParams.containsKey(SKIP_IDP_LOGOUT_KEY)) {
            if ((boolean)additionalParams.get(SKIP_IDP_LOGOUT_KEY)) {
                callback.onCallback(null);
                return;
            }
        }
        authProviderManager.logoutAll(activity, authProviderManager.getProviderNames(), callback);
    }

    private void withdrawFromIdP(Activity activity, GamebaseCallback callback) {
        // Withdraws from every provider known to the manager; the result reaches the callback
        // given by withdraw.
        authProviderManager.withdrawAll(activity, authProviderManager.getProviderNames(), callback);
    }

    private void showLoading(LoadingIndicator loadingIndicator, final Activity activity, Map<String, Object> additionalParams) {
        /**
         * additionalParams 의 show_loading_animation 값이 false 인 경우에만 로딩을 노출하지 않음.
         * 그 이외에는 모두 로딩 노출.
         */
        if (additionalParams != null && !additionalParams.isEmpty() && additionalParams.containsKey(SHOW_LOADING_ANIMATION_KEY)) {
            // For example, {show_loading_animation:false} suppresses the indicator, while
            // {show_loading_animation:true}, an empty map or null shows it. A present key must
            // hold a non-null Boolean.
            if (!(boolean)additionalParams.get(SHOW_LOADING_ANIMATION_KEY)) {
                return;
            }
        }
        loadingIndicator.show(activity);
    }

    /**
     * Called from both callback wrappers on every result, so a success overwrites an earlier ban
     * error with null.
     */
    private void setLastAuthException(GamebaseException exception) {
        final String desc = (exception == null) ? "null" : exception.toString();
        Logger.d(TAG, "setLastAuthException(" + desc + ")");
        lastAuthException = exception;
    }

    private GamebaseException getLastAuthException() {
        return lastAuthException;
    }

    /**
     * The ban UI opens only when enabled at initialize, a result handler exists and the exception
     * can be parsed as a BanInfo. The caller's callback then runs when the UI finishes; in every
     * other case it runs at once with the same exception.
     */
    private void handleBanInfo(Activity activity, @NonNull GamebaseException exception, GamebaseDataCallback<AuthToken> callback) {
        final BanInfo banInfo = BanInfo.from(exception);
        if (showBanInfo && resultHandler != null && banInfo != null) {
            resultHandler.showBanInfo(activity, banInfo, () -> callback.onCallback(null, exception));
        } else {
            callback.onCallback(null, exception);
        }
    }

    private void hideLoading(LoadingIndicator loadingIndicator) {
        loadingIndicator.hide();
    }

    /**
     * Both accessors lock on this instance, so a flag cleared in a callback on another thread is
     * seen by the next check.
     */
    private synchronized boolean isLoginInProgress() {
        return loginInProgress;
    }

    private synchronized void setLoginInProgress(boolean isProgress) {
        loginInProgress = isProgress;
    }

    /**
     * Holds the one instance; its static initializer runs on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final GamebaseAuthImpl instance = new GamebaseAuthImpl();
    }

    /**
     * The checks short-circuit in order, so the boolean cast runs only when the credentials exist
     * and contain the key.
     */
    private boolean isIgnoreAlreadyLoggedIn(ProviderCredentials providerCredentials) {
        return providerCredentials != null
                && providerCredentials.hasKey(IGNORE_ALREADY_LOGGED_IN_KEY)
                && (boolean)providerCredentials.getValue(IGNORE_ALREADY_LOGGED_IN_KEY);
    }

    private void markLoginInProgress() {
        setLoginInProgress(true);
    }

    /**
     * IdP SDK 완료 -> 게임베이스 인증 완료
     * 게임베이스 인증에 대한 성공 시 (1) 로그인한 provider 저장 및 set
     *                          (2) AuthToken 저장 및 set
     *                          (3) listener 에 통지
     */
    private void applyLoginResult(@NonNull String providerName, @NonNull AuthToken authToken, @Nullable String thirdIdPCode) {
        setLastLoggedInProvider(providerName, thirdIdPCode);
        setAuthToken(authToken);
        notifyListeners(authToken, providerName, thirdIdPCode);
    }

    /**
     * Guest mapping -> log in
     * Server 로부터 받은 AuthToken 으로 authToken 을 update 해야 함.
     */
    private void applyGuestMapping(@NonNull String providerName, @NonNull AuthToken authToken, @Nullable String thirdIdPCode) {
        // 마지막 로그인 provider 가 guest 인 경우에는 매핑한 provider 로 로그인 처리.
        String lastLoggedInProvider = getLastLoggedInProvider();
        // Only a guest account is switched to the mapped provider: the mapped provider becomes the
        // last logged-in one and the server token replaces the current one. With a non-guest last
        // provider, the current token and provider are kept.
        if (!StringUtils.isEmpty(lastLoggedInProvider)) {
            boolean isGuest = lastLoggedInProvider.equalsIgnoreCase(GUEST_PROVIDER);
            if (isGuest) {
                applyLoginResult(providerName, authToken, thirdIdPCode);
            }
        }

        // IdP mapping 정보 업데이트 되도록
        AuthToken oldAuthToken = getAuthToken();
        // After a guest switch getAuthToken already returns the new token, so this copies its list
        // onto itself. Otherwise only the mapping list is refreshed on the existing token; for
        // example, a logged-in "google" account mapping "apple" keeps its google user id and
        // token.
        oldAuthToken.setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Used after a successful mapping removal. The mapping list is refreshed in place, so the user
     * id and access token stay the same, and only the removed provider's IdP session is logged
     * out.
     */
    private void applyMappingsAndLogout(Activity activity, @NonNull String providerName, @NonNull AuthToken authToken) {
        // IdP mapping 정보 업데이트 되도록
        AuthToken oldAuthToken = getAuthToken();
        oldAuthToken.setAuthMappingList(authToken.getAuthMappingList());

        // IdP log out.
        authProviderManager.logout(activity, providerName, null);
    }

    /**
     * Clears the stored third code and installs an empty token. Listeners then get the new empty
     * token with a null provider; the last provider name itself is left in preferences.
     */
    private void clearLoginState(Activity activity) {
        clearAuthToken();

        if (activity != null) {
            hideLoading(loadingIndicator);
        }

        notifyTokenChanged(authToken, null);
    }

    /**
     * The same clearing and notification as clearLoginState, without touching the loading
     * indicator; used after a successful withdrawal.
     */
    private void refreshAuthToken() {
        clearAuthToken();
        notifyTokenChanged(authToken, null);
    }

    /**
     * Preference keys for the stored Gamebase token JSON, the last provider name and the last
     * third IdP code.
     */
    private static final String GAMEBASE_TOKEN_KEY = "auth_gamebase_token";
    private static final String LAST_LOGGEDIN_PROVIDER_KEY = "auth_last_logged_in_provider";
    private static final String LAST_LOGGEDIN_THIRD_P_CODE_KEY = "auth_last_logged_in_third_idp_code";

    /**
     * Variant of applyLoginResult for logins without a provider configuration. It stores no third
     * code, leaving any previously stored one in place, and notifies listeners with a null third
     * code.
     */
    private void saveLoginResult(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName, null);
        setAuthToken(authToken);
        notifyTokenChanged(authToken, providerName);
    }

    /**
     * Every public entry point routes its result through this wrapper, so clearing the in-progress
     * flag, recording the last error and logging happen in one place whatever path the operation
     * took. A null caller callback is allowed; the bookkeeping still runs.
     */
    private <T> GamebaseDataCallback<T> wrapDataCallback(GamebaseDataCallback<T> callback) {
        return (object, error) -> {
            // The flag is cleared before the caller's callback runs, so a caller may start a new
            // login from inside its own callback without being refused. A 3010 refusal leaves it
            // to the login that holds it.
            if (error == null || error.getCode() != 3010) {
                clearLoginInProgress();
            }
            // A success passes a null error, which also clears the stored exception. This means
            // getBanInfo only reports a ban from the most recent wrapped result.
            setLastAuthException(error);
            if (error != null) {
                Logger.w(TAG, error.toString());
            }
            if (callback != null) {
                callback.onCallback(object, error);
            }
        };
    }

    /**
     * Counterpart of wrapDataCallback for callbacks without data, applying the same 3010 rule and
     * last-error recording.
     */
    private GamebaseCallback wrapCallback(GamebaseCallback callback) {
        return error -> {
            if (error == null || error.getCode() != 3010) {
                clearLoginInProgress();
            }
            setLastAuthException(error);
            if (error != null) {
                Logger.w(TAG, error.toString());
            }
            if (callback != null) {
                callback.onCallback(error);
            }
        };
    }

    /**
     * Shorthand used when no third IdP code applies, so listeners receive null for it.
     */
    private void notifyTokenChanged(@NonNull AuthToken authToken, @Nullable String providerName) {
        notifyListeners(authToken, providerName, null);
    }

    private void notifyListeners(@NonNull AuthToken authToken, @Nullable String providerName, @Nullable String thirdIdPCode) {
        for (AuthListener listener : listeners) {
            // Only AuthTokenListener entries receive token changes; other AuthListener entries in
            // the set are skipped.
            if (listener instanceof AuthTokenListener) {
                ((AuthTokenListener)listener).onTokenChanged(authToken, providerName, thirdIdPCode);
            }
        }
    }

    private void clearLoginInProgress() {
        setLoginInProgress(false);
    }

    /**
     * Returns an empty AuthGamebaseToken when nothing is stored, so callers can read its access
     * token without a null check.
     */
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        String jsonString = PreferencesUtil.Companion.getString(GAMEBASE_TOKEN_KEY, null);
        Logger.i(TAG, "Gamebase token from preference: " + maskSecret(jsonString));
        if (!StringUtils.isEmpty(jsonString)) {
            return ValueObject.fromJson(jsonString, AuthGamebaseToken.class);
        }

        return new AuthGamebaseToken();
    }

    /**
     * Overwrites the stored token JSON; setAuthToken calls it on every change, including when the
     * token is cleared.
     */
    private static void saveGamebaseToken(@NonNull AuthGamebaseToken token) {
        Logger.d(TAG, "saveGamebaseToken()");
        PreferencesUtil.Companion.putString(GAMEBASE_TOKEN_KEY, token.toJsonString());
    }

    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");
        return PreferencesUtil.Companion.getString(LAST_LOGGEDIN_PROVIDER_KEY, null);
    }

    /**
     * Returns the stored third IdP code only when the current IdP info still has it as a key after
     * lower-casing. For example, a stored "Foo" with idpInfo holding "foo" returns "Foo"
     * unchanged. Otherwise the stored value is removed, logged and reported, and null is returned.
     */
    private static String loadLastThirdIdPCode(Map<String, Object> idpInfo) {
        Logger.d(TAG, "loadLastLoggedInThirdIdPCode()");

        final String thirdIdPCode = PreferencesUtil.Companion.getString(LAST_LOGGEDIN_THIRD_P_CODE_KEY, null);
        // With no stored code or no IdP info to check against, null is returned and the stored
        // value is left untouched.
        if (thirdIdPCode == null || idpInfo == null || idpInfo.isEmpty()) {
            return null;
        }

        // Locale.ROOT keeps the lower-casing independent of the device language, so the key match
        // does not change with the user's locale.
        if (!idpInfo.containsKey(thirdIdPCode.toLowerCase(Locale.ROOT))) {
            PreferencesUtil.Companion.remove(LAST_LOGGEDIN_THIRD_P_CODE_KEY);

            String message = "Invalid thirdIdPCode : " + thirdIdPCode;
            Logger.e(TAG, message);
            GamebaseInternalReportKt.reportErrorLog(message);
            return null;
        }

        return thirdIdPCode;
    }

    /**
     * Clears the code in both preferences and memory, because setLastLoggedInProvider never
     * overwrites it with an empty value.
     */
    private void clearLastThirdIdPCode() {
        PreferencesUtil.Companion.remove(LAST_LOGGEDIN_THIRD_P_CODE_KEY);
        lastLoggedInThirdIdPCode = null;
    }

    /**
     * The third code is cleared first, then an empty token replaces the current one, and
     * setAuthToken stores that empty token's JSON over the saved one.
     */
    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");
        clearLastThirdIdPCode();
        setAuthToken(null);
    }

    /**
     * The field is never left null: a null argument installs a new empty AuthToken. Either way the
     * resulting Gamebase token is persisted immediately.
     */
    private void setAuthToken(@Nullable AuthToken authToken) {
        if (authToken != null) {
            this.authToken = authToken;
        } else {
            this.authToken = new AuthToken();
        }
        saveGamebaseToken(this.authToken.getGamebaseToken());
    }

    /**
     * (1) provider name update
     * (2) thirdIdPCode set if exist
     * (3) save provider name(auth_last_logged_in_provider) and thirdIdPCode(auth_last_logged_in_third_idp_code)
     */
    private void setLastLoggedInProvider(final @Nullable String providerName, final @Nullable String thirdIdPCode) {
        String desc = (thirdIdPCode == null) ? "null" : thirdIdPCode;
        Logger.d(TAG, "setLastLoggedInProvider(" + providerName + ", " + desc + ")");

        PreferencesUtil.Companion.putString(LAST_LOGGEDIN_PROVIDER_KEY, providerName);

        if (!StringUtils.isEmpty(thirdIdPCode)) {
            PreferencesUtil.Companion.putString(LAST_LOGGEDIN_THIRD_P_CODE_KEY, thirdIdPCode);
            lastLoggedInThirdIdPCode = thirdIdPCode;
        }
        lastLoggedInProvider = providerName;
    }

    /**
     * providerName: current provider name
     * thirdIdPCode: current provider info
     */
    private TokenManager.TokenCallback createAddMappingCallback(
            final @NonNull String providerName,
            final @Nullable String thirdIdPCode,
            final GamebaseDataCallback<AuthToken> callback) {

        return new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                applyGuestMapping(providerName, authToken, thirdIdPCode);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                final int errorCode = exception.getCode();
                Logger.d(TAG, "on AddMappingWithIdPCredential, exception.code=" + errorCode);

                callback.onCallback(authToken, exception);
            }
        };
    }

    /**
     * Overload with no params to inspect, so the indicator is always shown.
     */
    private void showLoading(LoadingIndicator loadingIndicator, final Activity activity) {
        loadingIndicator.show(activity);
    }

    // 로그에 인증 정보가 노출되지 않도록 값의 존재 여부만 남김
    private static String maskSecret(@Nullable String value) {
        // For example, any access token is logged as "****" and a null one as "null", so the logs
        // show only whether a value was present.
        return (value == null) ? "null" : "****";
    }

    /**
     * Re-login with the last provider and token. The token comes from memory, or from preferences
     * when memory is empty, as it is right after initialize. A missing provider is refused with
     * 3103 and a missing token with 3102, before any in-progress check.
     */
    public void loginWithLastLoggedInProvider(
            final Activity activity,
            final Map<String, Object> param,
            final GamebaseDataCallback<AuthToken> callback) {
        String providerName = getLastLoggedInProvider();
        String accessToken = getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            accessToken = loadGamebaseToken().getAccessToken();
        }

        Logger.i(TAG, "providerName: " + providerName);
        Logger.i(TAG, "accessToken: " + maskSecret(accessToken));

        final ProviderCredentials providerCredentials;

        if (StringUtils.isEmpty(providerName)) {
            final GamebaseException e = GamebaseError.newError(AUTH_CLASS_NAME, 3103);
            final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);
            wrappedCallback.onCallback(null, e);
            return;
        }
        if (StringUtils.isEmpty(accessToken)) {
            final GamebaseException e = GamebaseError.newError(AUTH_CLASS_NAME, 3102);
            final GamebaseDataCallback wrappedCallback = wrapDataCallback(callback);
            wrappedCallback.onCallback(null, e);
            return;
        }

        // Caller params are added last, so they can override both keys. For example, param
        // {provider_name:"guest"} replaces the stored provider name in the credentials that are
        // sent.
        final Map<String, Object> providerCredentialsParams = new HashMap<>();
        providerCredentialsParams.put(PROVIDER_NAME_KEY, providerName);
        providerCredentialsParams.put(GAMEBASE_ACCESS_TOKEN_KEY, accessToken);
        if (param != null) {
            providerCredentialsParams.putAll(param);
        }

        providerCredentials = new ProviderCredentials(providerCredentialsParams);
        // Passes true, so a failure clears state according to the server flags even when the
        // credentials mark a same-user login.
        loginForLastLoggedIn(activity, providerCredentials, true, callback);
    }

    /**
     * Performs the server login with IdP credentials and applies the result. On success it stores
     * the provider, token and third code and saves the extra params and sub code. On failure it
     * decides, case by case, which local state to keep before calling back.
     */
    private void loginWithIdPCredential(final Activity activity,
                                        final AuthProviderConfiguration authProviderConfiguration,
                                        @NonNull final ProviderCredentials providerCredentials,
                                        final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = authProviderConfiguration.getProviderName();
        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();
        // The previous third code is cleared up front when the new provider has none, because
        // setLastLoggedInProvider would otherwise leave the old code standing after this login.
        if (StringUtils.isEmpty(thirdIdPCode)) {
            clearLastThirdIdPCode();
        }
        showLoading(loadingIndicator, activity, providerCredentials.getParams());

        loginManager.login(authProviderConfiguration, providerCredentials, new LoginManager.IdpLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoading(loadingIndicator);

                applyLoginResult(providerName, authToken, thirdIdPCode);

                try {
                    // 추가 적인 params, sub code 를 앱 종료 이후에도 유지하기 위해 저장
                    if (providerCredentials.getExtraParams() != null) {
                        // The extra params and sub code are stored so that loginForLastLoggedIn
                        // can send them again on a later token re-login; a null value removes the
                        // stored one.
                        PreferencesUtil.Companion.putMap(AUTH_EXTRA_PARAMS_KEY, providerCredentials.getExtraParams());
                    } else {
                        PreferencesUtil.Companion.remove(AUTH_EXTRA_PARAMS_KEY);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                }
                if (providerCredentials.getSubCode() != null) {
                    PreferencesUtil.Companion.putString(GAMEBASE_SUB_CODE_KEY, providerCredentials.getSubCode());
                } else {
                    PreferencesUtil.Companion.remove(GAMEBASE_SUB_CODE_KEY);
                }

                callback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException exception) {
                hideLoading(loadingIndicator);

                final int errorCode = exception.getCode();
                Logger.d(TAG, "loginWithIdPCredential.onFail, exception.code=" + errorCode);

                // Errors 110 and 101 leave the token and the IdP session untouched and go straight
                // to the caller.
                if (errorCode == 110 || errorCode == 101) {
                    callback.onCallback(authToken, exception);
                } else {
                    // For a same-user login the current token is kept, and the IdP just tried is
                    // logged out only when it is not the provider the user last logged in with.
                    if (isSameUserLogin(providerCredentials)) {
                        final String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
                        if (!lastLoggedInProvider.equalsIgnoreCase(providerName)) {
                            // 기존 IdP 로그아웃 요청
                            authProviderManager.logout(activity, providerName, null);
                        }
                    } else {
                        // 기존 token 을 모두 지워야 함.
                        clearAuthToken();

                        // 인증 중에 에러가 발생하면 해당 provider 로그아웃.
                        authProviderManager.logout(activity, providerName, null);
                    }

                    // Error 7 goes through handleBanInfo, which may show the ban UI before the
                    // caller's callback runs.
                    if (exception.getCode() == 7) {
                        handleBanInfo(activity, exception, callback);
                    } else {
                        callback.onCallback(authToken, exception);
                    }
                }
            }
        });
    }

    /**
     * Failure handler for loginForLastLoggedIn. Its rules match the failure branch of
     * loginWithIdPCredential, but the clearing is controlled by the two server flags.
     */
    private void onLastLoggedInLoginFailed(
            Activity activity,
            @NonNull String providerName,
            @NonNull AuthToken authToken,
            @NonNull GamebaseException exception,
            @NonNull ProviderCredentials providerCredentials,
            boolean fromLoginWithLastLoggedInProvider,
            boolean shouldClearAuthInfo,
            boolean shouldResetLastProvider,
            GamebaseDataCallback<AuthToken> callback) {

        // Errors 110 and 101 skip all cleanup, as in loginWithIdPCredential, so a retry can reuse
        // the stored token and provider.
        final int errorCode = exception.getCode();
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + errorCode);

        if (errorCode == 110 || errorCode == 101) {
            callback.onCallback(authToken, exception);
        } else {
            // Cleanup is always done for the last logged-in provider path, and for a direct call
            // only when it is not a same-user login.
            if (fromLoginWithLastLoggedInProvider || !isSameUserLogin(providerCredentials)) {
                Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthInfo);
                // The server decides whether the stored token is dropped, so a failed re-login may
                // keep the token for a later attempt.
                if (shouldClearAuthInfo) {
                    Logger.d(TAG, "Reset AuthToken to null.");
                    // 기존 token 을 모두 지워야 함. 캐시 및 메모리에서 지움.
                    clearAuthToken();
                }
                Logger.d(TAG, "shouldResetLastLoggedInProvider: " + shouldResetLastProvider);
                if (shouldResetLastProvider) {
                    Logger.d(TAG, "Reset last logged in provider to null.");
                    // Resets only the provider name; any stored third IdP code stays, because
                    // setLastLoggedInProvider ignores a null code.
                    setLastLoggedInProvider(null, null);
                }

                // 인증에 실패하면 해당 provider 로그아웃.
                Logger.d(TAG, "Try to logout (" + providerName + ")");
                // The IdP is logged out on every cleanup path, whatever the two server flags said.
                authProviderManager.logout(activity, providerName, null);
            }

            // A ban error again goes through handleBanInfo, so the ban UI and getBanInfo behave
            // the same as on the IdP credential path.
            if (exception.getCode() == 7) {
                handleBanInfo(activity, exception, callback);
            } else {
                callback.onCallback(authToken, exception);
            }
        }
    }

    private static final String TAG = "GamebaseAuth";
    /**
     * Passed to GamebaseError as the domain of every error this class creates.
     */
    private static final String AUTH_CLASS_NAME = "com.pridalio.android.gamebase.GamebaseAuth";
    private static final String LOGIN_PROGRESS_MESSAGE = "Previous login process is not finished. Try to login after that previous one is finished.";
    private static final String AUTH_EXTRA_PARAMS_KEY = "authExtraParams";
    private static final String GAMEBASE_SUB_CODE_KEY = "gamebase_sub_code";
    private static final String PROVIDER_NAME_KEY = "provider_name";
    /**
     * Its presence in credentials routes login to the token re-login path; it also carries that
     * token inside loginForLastLoggedIn.
     */
    private static final String GAMEBASE_ACCESS_TOKEN_KEY = "gamebase_access_token";
    private static final String IGNORE_ALREADY_LOGGED_IN_KEY = "ignore_already_logged_in";
    private static final String SKIP_EXPIRE_GAMEBASE_TOKEN_KEY = "skip_expire_gamebase_token";
    private static final String SKIP_IDP_LOGOUT_KEY = "skip_idp_logout";
    private static final String SHOW_LOADING_ANIMATION_KEY = "show_loading_animation";
    private static final String GUEST_PROVIDER = "guest";
    /**
     * Created by initialize; every show and hide in this class goes through this one instance.
     */
    private LoadingIndicator loadingIndicator;
    private boolean forceLogin = false;
    /**
     * Copied from enableBanInfo at initialize and read only by handleBanInfo.
     */
    private boolean showBanInfo;
    /**
     * Created with the instance, so onActivityResult and handleBanInfo can use it before
     * initialize.
     */
    private ResultHandler resultHandler = new ResultHandler();
    private Set<AuthListener> listeners = new CopyOnWriteArraySet<AuthListener>(); // set is safe to add the same listener.
    private AuthProviderManager authProviderManager;
    /**
     * Read through getAuthToken, which fills a null field, and written through setAuthToken, which
     * never stores null and persists every change.
     */
    private AuthToken authToken;
    private LoginManager loginManager;
    private TokenManager tokenManager;
    private Logoutable logoutManager;
    private Withdrawable withdrawalManager;
    private TemporaryWithdrawable temporaryWithdrawalManager;
    private TransferManager transferManager;
    /**
     * In-memory copy of the last provider name, kept equal to the stored one by
     * setLastLoggedInProvider.
     */
    private String lastLoggedInProvider;
    private String lastLoggedInThirdIdPCode;
    private GamebaseException lastAuthException; // BanInfo 제공 용.
    /**
     * Single flag shared by login, mapping and mapping removal. It is set by markLoginInProgress
     * and cleared by the callback wrappers for every result except a 3010 refusal.
     */
    private boolean loginInProgress;
    /**
     * Kept so that setAuthTokenListener can remove the previous core listener from the set before
     * adding the next one.
     */
    private AuthTokenListener authTokenListener;
    private LaunchingManager launchingManager;
    private ApiHandler apiHandler;
    private GamebaseHeartbeat heartbeat;
    private GamebaseTerms terms;
}
