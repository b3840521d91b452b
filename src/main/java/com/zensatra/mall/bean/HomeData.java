/*
 * Groups a Banner list, a single Banner named ad and a Goods list, each initialised non-null.
 */
package com.zensatra.mall.bean;

import java.util.ArrayList;
import java.util.List;

public class HomeData {

    public List<Banner> banner = new ArrayList<Banner>();
    public Banner ad = new Banner();
    public List<Goods> goods = new ArrayList<Goods>();
}
