/*
 * Stand-in for the WeChat SDK (not served by a package registry): a plain stand-in of the WeChat
 * service that sends nothing.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
