/*
 * Holds the token string and its type, which BaseHttpWork joins with a space into the
 * Authorization header.
 */
package com.renvalor.gjdj.base;

public class TokenInfo {
    private String token;
    private String tokenType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
