/*
 * Serializable record of four int fields plus one nested Goods object.
 */
package com.zensatra.mall.bean;

import java.io.Serializable;

public class CartGoods implements Serializable {

    public int id;
    public int gid;
    public int num;
    public int status;

    public Goods goods;
}
