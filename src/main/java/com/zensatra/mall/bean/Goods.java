/*
 * Serializable product record holding text fields, stock, three float price fields, class and
 * brand ids, unit data, weight, several int flags, add_time and mod_time as ints, and a list of
 * Img entries; CartGoods nests one of these.
 */
package com.zensatra.mall.bean;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {

    public int id;
    public String goods_name;
    public String pic;
    public String path_pic;
    public String intro;
    public int stock;

    public float price;
    public float price_float;
    public float cost_price;

    public String py_code;
    public String goods_no;

    public int class_id;
    public int brand_id;

    public int unit;
    public String unit_val;

    public float weight;
    public int shelf_life;

    public int estimate;

    public int is_del;
    public int is_dismantle;
    public int dismantle_unit;

    public int norm;

    public int add_time;
    public int mod_time;

    public List<Img> img;
}
