// Stand-in for the Facebook SDK's FacebookRequestError: the failure of a Graph request.
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException exception;

    FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
