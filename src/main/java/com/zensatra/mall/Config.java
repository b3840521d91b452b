/*
 * Holds app-wide constants: the API and WAP host roots, WeChat and database settings, image
 * display options, and grouped string keys. Every entry in Urls and WebUrls is built by
 * concatenating onto HOST or HOST_WAP when the class is initialised. Changing a host therefore
 * changes every endpoint derived from it. Js_functions holds scheme strings with a shared prefix,
 * and MainCategory holds category codes.
 */
package com.zensatra.mall;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.xutils.DbManager;

public class Config {


    /**
     * Both hosts end in a slash, so the paths appended in Urls and WebUrls start without one.
     */
    public final static String HOST = "https://api.mall.example/";
    public final static String HOST_WAP = "http://api.mall.example/Wap/";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * The database file is "jzyx_db" at version 1. xUtils calls onUpgrade when the stored version
     * is lower than setDbVersion. Its body is empty, so raising the version runs no migration
     * step.
     */
    public static DbManager.DaoConfig daoConfig =
            new DbManager.DaoConfig()
                    .setDbName("jzyx_db")
                    .setDbVersion(1)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                        }
                    });

    public static final String DES3_KEY = "YOUR_DES3_KEY_HERE";

    /**
     * Loading, empty-URI and failure states all show img_loading. Decoded images are cached in
     * memory and on disk, and EXIF orientation is applied. ARGB_8888 keeps full colour at four
     * bytes per pixel.
     */
    public static DisplayImageOptions bannerOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.img_loading).showImageOnFail(R.drawable.img_loading)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();

    /**
     * Identical to bannerOptions except that every placeholder is img_loading2.
     */
    public static DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.img_loading2)
            .showImageForEmptyUri(R.drawable.img_loading2).showImageOnFail(R.drawable.img_loading2)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).build();

    /**
     * Each value is the same text as its field name.
     */
    public static class Actions{
        public final static String redictUrl="redictUrl";
        public final static String update_cart_num="update_cart_num";
        public final static String show_main_tab="show_main_tab";
    }

    /**
     * Every endpoint is HOST plus "index.php" with query parameters c and a. For example,
     * account_login is HOST + "index.php?c=account&a=login". Extra parameters would be appended
     * with "&", since the query already starts with "?".
     */
    public static class Urls{
        public static  final String  account_check_phone = HOST+"index.php?c=account&a=checkphone";
        public static  final String  account_login = HOST+"index.php?c=account&a=login";
        public static  final String  account_register = HOST+"index.php?c=account&a=register";
        public static  final String  account_resetpwd = HOST+"index.php?c=account&a=resetpwd";


        public static  final String  public_check_vcode = HOST+"index.php?c=public&a=checkcode";
        public static  final String  public_get_vcode = HOST+"index.php?c=public&a=getcode";
        public static  final String  public_server_time = HOST+"index.php?c=public&a=gettime";
        public static  final String  public_get_area = HOST+"index.php?c=public&a=getarea";
        public static  final String  public_getproperty = HOST+"index.php?c=public&a=getproperty";

        public static  final String  index_index = HOST+"index.php?c=index&a=index";

        public static  final String  news_view = HOST+"index.php?c=news&a=view";

        /**
         * The four cart endpoints share c=shop and differ only in the a value.
         */
        public static  final String  shop_addcart = HOST+"index.php?c=shop&a=addcart";
        public static  final String  shop_cart = HOST+"index.php?c=shop&a=cart";
        public static  final String  shop_changenum = HOST+"index.php?c=shop&a=changenum";
        public static  final String  shop_delcart = HOST+"index.php?c=shop&a=delcart";

        public static  final String  goods_gategory = HOST+"index.php?c=goods&a=gategory";
        public static  final String  goods_lists = HOST+"index.php?c=goods&a=lists";
        public static  final String  goods_detail = HOST+"index.php?c=goods&a=detail";

        public static  final String  order_index = HOST+"index.php?c=order&a=index";
        public static  final String  order_detail = HOST+"index.php?c=order&a=detail";
        public static  final String  order_add = HOST+"index.php?c=order&a=add";

        /**
         * Despite the wx_ prefix, this endpoint uses c=pay with a=order.
         */
        public static  final String  wx_pay_order = HOST+"index.php?c=pay&a=order";

        public static  final String  member_shippingaddress = HOST+"index.php?c=member&a=shippingaddress";
        public static  final String  member_deladdress = HOST+"index.php?c=member&a=deladdress";
        public static  final String  member_changeaddress = HOST+"index.php?c=member&a=changeaddress";
        public static  final String  member_changepwd = HOST+"index.php?c=member&a=changepwd";
        public static  final String  member_changename = HOST+"index.php?c=member&a=changename";

    }

    /**
     * Page addresses under HOST_WAP, each a fixed .html file name with no query string.
     */
    public static class WebUrls{
        public static  final String  main_type = HOST_WAP+"prolist.html";
        public static  final String  main_cart = HOST_WAP+"cartlist.html";
        public static  final String  main_my = HOST_WAP+"myorders.html";
        public static  final String  main_news = HOST_WAP+"newslist.html";

        public static  final String  goods_detail = HOST_WAP+"prodetail.html";

        /**
         * The payment result page sits under the same WAP root as the other pages.
         */
        public static  final String  wx_pay_callback = HOST_WAP+"pay_callback.html";
    }



    public static class Js_functions {


        public final static String toOrderList = "jzyx://toOrderList";
        public final static String toCart = "jzyx://toCart";
        public final static String updateCartNum = "jzyx://updateCartNum";
        public final static String weixPay="jzyx://weixPay";
        public final static String login="jzyx://login";
        public final static String manageAddress="jzyx://manageAddress";

    }



    /**
     * Codes are strings, and their order does not follow the field numbering. For example, type01
     * is "105" while type02 is "104", and type06 ("72") is the only two-digit code.
     */
    public static class MainCategory  //主分类
    {
        public final static String type01= "105";
        public final static String type02= "104";
        public final static String type03= "107";
        public final static String type04= "108";
        public final static String type05= "106";
        public final static String type06= "72";
        public final static String type07= "109";
        public final static String type08= "110";
        public final static String type09= "111";
    }
}
