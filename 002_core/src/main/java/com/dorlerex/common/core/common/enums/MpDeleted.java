/*
 * Boxed Integer flags: NO_DEL is 0 and DEL is 1.
 */
package com.dorlerex.common.core.common.enums;

public class MpDeleted {

    public final static Integer NO_DEL = 0;
    public final static Integer DEL = 1;



}
