/*
 * Wraps the string that the later registration calls send back as their token parameter.
 */
package com.melvitix.app.model;

/**
 * 注册第一步返回的token
 */
public class Token {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
