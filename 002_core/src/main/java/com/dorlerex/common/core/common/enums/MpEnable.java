/*
 * String flags, OK "1" and DISABLE "0"; compare with equals.
 */
package com.dorlerex.common.core.common.enums;

public class MpEnable {

    public final static String OK = "1";
    public final static String DISABLE = "0";

}
