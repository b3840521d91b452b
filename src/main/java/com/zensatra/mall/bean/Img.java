/*
 * Serializable image entry holding an id and a file path string, listed inside Goods.
 */
package com.zensatra.mall.bean;

import java.io.Serializable;

public class Img implements Serializable {

    public int id;
    public String Path_file;
}
