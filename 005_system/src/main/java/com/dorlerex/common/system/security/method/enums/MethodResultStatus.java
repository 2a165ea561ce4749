/*
 * Two outcome values for a method result, success or failure.
 */
package com.dorlerex.common.system.security.method.enums;

public enum MethodResultStatus {
    SUCCESS,
    FAIL;

}
