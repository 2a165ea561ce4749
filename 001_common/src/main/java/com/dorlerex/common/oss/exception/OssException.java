/*
 * Unchecked exception for OSS client configuration failures that carries only a message.
 */
package com.dorlerex.common.oss.exception;

public class OssException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OssException(String msg) {
        super(msg);
    }
}
