/* Stand-in for the Facebook SDK's AccessToken (the Facebook service can't be reached here): it also carries
   the identity (name, e-mail) the user gave at login, which the stand-in "me" request answers from. */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String name;
    private final String email;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, String name, String email, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
