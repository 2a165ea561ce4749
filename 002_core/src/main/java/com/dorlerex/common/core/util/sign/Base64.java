/*
 * Null-tolerant wrappers over java.util.Base64's basic encoder and decoder: a null input gives a
 * null output.
 */
package com.dorlerex.common.core.util.sign;

/**
 * Base64工具类
 */
public final class Base64 {
    /**
     * 编码
     */
    public static String encode(byte[] binaryData) {
        return binaryData == null ? null : java.util.Base64.getEncoder().encodeToString(binaryData);
    }

    /**
     * 解码
     */
    public static byte[] decode(String encoded) {
        // The basic decoder throws IllegalArgumentException for characters outside its alphabet,
        // line breaks included.
        return encoded == null ? null : java.util.Base64.getDecoder().decode(encoded);
    }
}
