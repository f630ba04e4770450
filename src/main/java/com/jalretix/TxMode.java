/*
 * Pair of strings holding a user's openid and access token.
 */
package com.jalretix;

public class TxMode {
    public String openid; // 用户唯一标识
    public String access_token; // 认证码
}
