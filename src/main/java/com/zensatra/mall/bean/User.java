/*
 * Plain record of a user's id, token, status, add_time string and profile text fields.
 */
package com.zensatra.mall.bean;

public class User {

    public int id;
    public String token;
    public int status;
    public String add_time;

    public String username;
    public String realname;
    public String phone;
    public String headpic;
}
