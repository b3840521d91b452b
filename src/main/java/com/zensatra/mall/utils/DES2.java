package com.zensatra.mall.utils;

import android.util.Base64;

import com.zensatra.mall.Config;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) of a text with Config.DES3_KEY, as Base64 text; the key
 * text is cut or padded with zero bytes to the 24 bytes Triple-DES needs.
 */
public class DES2 {

    public static String encrypt(String text) throws Exception {
        byte[] key = new byte[24];
        byte[] given = Config.DES3_KEY.getBytes("UTF-8");
        System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
