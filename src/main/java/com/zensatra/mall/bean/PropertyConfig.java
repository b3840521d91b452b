/*
 * Bundles two Property entries, NEW_TYPE and GOODS_UNIT, both null until assigned.
 */
package com.zensatra.mall.bean;

public class PropertyConfig {

    public Property NEW_TYPE;
    public Property GOODS_UNIT;
}
