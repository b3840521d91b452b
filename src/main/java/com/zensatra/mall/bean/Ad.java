/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.zensatra.mall.bean;

public class Ad {

}
