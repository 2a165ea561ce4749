/*
 * Generates SM4 keys as Base64 text and uses them to encrypt a string to hex and decrypt it back
 * to UTF-8 text. The output of getSM4KEY is the form encryptHex and decryptStr decode, each
 * building a fresh cipher on every call.
 */
package com.dorlerex.common.core.util;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;
import cn.hutool.json.JSONUtil;

import com.dorlerex.common.core.util.sign.Base64;

import java.util.HashMap;

public class SM4Util {

    /**
     * 生成一个sm4的key
     * @return
     */
    public static String getSM4KEY(){
        // 随机自动生成密钥，密钥长度128位
        SymmetricCrypto sm4 = SmUtil.sm4();
        // The random 128-bit key is returned Base64-encoded, so its 16 bytes become a 24-character
        // string.
        return Base64.encode(sm4.getSecretKey().getEncoded());
    }

    /**
     * 根据key进行加密
     * @param secretKey
     * @param data
     * @return 返回加密后的字符串
     */
    public static String encryptHex(String secretKey, String data) {
        //利用已有密钥加密
        SymmetricCrypto symmetricCrypto = SmUtil.sm4(Base64.decode(secretKey));
        // Output is hex, two characters per ciphertext byte.
        return symmetricCrypto.encryptHex(data);
    }

    /**
     * 根据key，解密
     * @param secretKey
     * @param encryptData
     * @return
     */
    public static String decryptStr(String secretKey, String encryptData) {
        SymmetricCrypto symmetricCrypto = SmUtil.sm4(Base64.decode(secretKey));
        // Takes the text produced by encryptHex under the same key; the plaintext bytes are read
        // as UTF-8.
        return symmetricCrypto.decryptStr(encryptData, CharsetUtil.CHARSET_UTF_8);
    }

    public static void main(String[] args) {
        String sm4KEY = getSM4KEY();
        System.out.println("sm4KEY = " + sm4KEY);

        HashMap hashMap = new HashMap();
        hashMap.put("hello", "word");

        // Encrypts a JSON object with a freshly generated key and prints both; nothing is
        // decrypted.
        String s = encryptHex(sm4KEY, JSONUtil.toJsonStr(hashMap));
        System.out.println("s = " + s);
    }
}
