// Stand-in for the Facebook SDK's LoginBehavior: how the login screen is shown.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only WEB_ONLY here; the SDK defines more behaviors.
     */
    WEB_ONLY
}
