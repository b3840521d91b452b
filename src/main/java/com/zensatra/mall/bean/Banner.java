package com.zensatra.mall.bean;

//活动 广告
public class Banner {

    /**
     * Also used alone as HomeData.ad, a single banner.
     */
    public int id;
    public String title;

    /*图片的远程地址*/
    public String img_url;

    /*图片跳转地址*/
    public String link_url;
}
