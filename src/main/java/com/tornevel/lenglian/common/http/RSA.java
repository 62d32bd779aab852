/*
 * Makes an RSA signature over a string with SHA1WithRSA and a Base64-encoded PKCS#8 private key,
 * and returns it as Base64 text, or null on any failure.
 */
package com.tornevel.lenglian.common.http;

import android.util.Base64;

import com.tornevel.lenglian.common.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSA {
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    public static String sign(String content, String privateKey, String charset) {
        try {
            // The key text must be Base64 of a PKCS#8 DER private key; any other form makes
            // generatePrivate throw, so the method returns null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey, android.util.Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes(charset));
            byte[] signed = signature.sign();
            // The DEFAULT flag wraps the output with a line break every 76 characters and adds a
            // trailing newline.
            String encodeToString = Base64.encodeToString(signed, android.util.Base64.DEFAULT);
            return encodeToString;

        } catch (Exception e) {
            // Every failure is logged and turned into null, so callers must check the result
            // before use.
            LogUtils.e("tornevel", "加密失败" + e.getMessage());
            return null;
        }
    }
}
