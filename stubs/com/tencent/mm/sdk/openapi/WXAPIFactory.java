/*
 * Stand-in for the WeChat SDK (not served by a package registry): a plain stand-in of the WeChat
 * service that sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** an api that registers nothing: no WeChat is reached from here */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }
        };
    }
}
