/*
 * Serializable address record, passed as an Intent extra and parsed from JSON lists.
 */
package com.zensatra.mall.bean;

import java.io.Serializable;

public class Address implements Serializable {

    public int area_id;
    public String address;
    public String phone;
    public String realname;
    public int id;

}
