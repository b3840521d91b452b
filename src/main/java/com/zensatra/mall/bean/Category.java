/*
 * Serializable category record with id, pid, name and a per-category goods count.
 */
package com.zensatra.mall.bean;

import java.io.Serializable;

/*分类*/
public class Category implements Serializable {

    public int id;
    public int pid;
    public String class_name;

    //当前分类下的商品数量
    public int goods_num;
}
