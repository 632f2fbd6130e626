package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The launching data: the lists that WebSocketClient checks request parameters against (a string
 * under a checking keyword may not hold an invalid character). Either list may be absent.
 */
public class LaunchingInfo extends ValueObject {
    private List<String> encryptionInvalidCharacters;
    private List<String> encryptionCheckingKeywords;

    public List<String> getEncryptionInvalidCharacters() {
        return encryptionInvalidCharacters;
    }

    public List<String> getEncryptionCheckingKeywords() {
        return encryptionCheckingKeywords;
    }
}
