/*
 * User profile record; sex and relation are ints, while reg_time and every other field are
 * strings.
 */
package com.jalretix;

public class UserInfoMode {
    public String uid;
    public String uname;
    public String face;
    public int sex;
    public String reg_time;
    public String email;
    public String province;
    public String city;
    public String qq;
    public String sign;
    public String token;
    public int relation;
}
