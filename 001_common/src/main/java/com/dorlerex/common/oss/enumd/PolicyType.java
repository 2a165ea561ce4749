/*
 * Names the access policy kinds, each carrying the read-only, write-only or read-write string that
 * getType returns.
 */
package com.dorlerex.common.oss.enumd;

public enum PolicyType {
    //只读
    READ("read-only"),
    //只写
    WRITE("write-only"),
    //读写
    READ_WRITE("read-write");

    private final String type;

    public String getType() {
        return type;
    }

    PolicyType(String type) {
        this.type = type;
    }

}
