package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's reply to a login or a mapping change:
 * {"token": {"accessToken"}, "member": {"userId", "authList": [{"idPCode"}, ...]}}.
 * A token with no member is the logged-out state.
 */
public class AuthToken extends ValueObject {
    private AuthGamebaseToken token;
    private Member member;

    public String getUserId() {
        return member == null ? null : member.userId;
    }

    public String getAccessToken() {
        // A missing token gives an empty one, so this returns null instead of throwing.
        return getGamebaseToken().getAccessToken();
    }

    public AuthGamebaseToken getGamebaseToken() {
        // A missing token gives a new empty object on each call. It isn't stored, so changes to it
        // are lost.
        return token == null ? new AuthGamebaseToken() : token;
    }

    public List<AuthMappingInfo> getAuthMappingList() {
        // Null, not empty, when logged out; getAuthMappingInfoKeyList() gives an empty list
        // instead.
        return member == null ? null : member.authList;
    }

    public void setAuthMappingList(List<AuthMappingInfo> authMappingList) {
        // Needs a member: when logged out, member is null and this throws NullPointerException.
        member.authList = authMappingList;
    }

    /**
     * The IdP codes the user is mapped to, in the server's order; empty when logged out.
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<String> keyList = new ArrayList<>();
        if (getAuthMappingList() != null) {
            for (AuthMappingInfo info : getAuthMappingList()) {
                // An entry without idPCode adds a null key.
                keyList.add(info.idPCode);
            }
        }
        return keyList;
    }

    private static class Member {
        private String userId;
        private List<AuthMappingInfo> authList;
    }

    public static class AuthMappingInfo {
        private String idPCode;
    }
}
