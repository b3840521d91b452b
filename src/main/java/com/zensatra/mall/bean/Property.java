/*
 * A title with its string values; the value list starts empty rather than null.
 */
package com.zensatra.mall.bean;

import java.util.ArrayList;
import java.util.List;

/*属性的名称和可选项*/
public class Property {

    public String title;
    public List<String> value = new ArrayList<String>();
}
