/*
 * String flags: OK is "1", DEL is "0", opposite to MpDeleted's numbering.
 */
package com.dorlerex.common.core.common.enums;

public class MpStatus {

    public final static String OK = "1";
    public final static String DEL = "0";



}
