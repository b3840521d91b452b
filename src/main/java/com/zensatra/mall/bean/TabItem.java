/*
 * Plain holder for a tab: name, url, the iconH and iconN ints, and a tipNum count.
 */
package com.zensatra.mall.bean;

public class TabItem {

    public String name;
    public String url;
    public int iconH;
    public int iconN;

    public int tipNum;
}
