/*
 * Unchecked, with only the default constructor, so getMessage returns null.
 */
package com.dorlerex.common.core.common.exception;

/**
 * 演示模式异常
 */
public class DemoModeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
