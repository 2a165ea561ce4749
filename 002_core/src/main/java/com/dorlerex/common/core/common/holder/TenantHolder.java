package com.dorlerex.common.core.common.holder;

/**
 * @desc 租户上下文对象
 */
public class TenantHolder {

    public static String TENANT = "tenant";

    /**
     * The value is per thread, so on pooled threads it stays until clearTenant is called.
     */
    public static final ThreadLocal< String > holder = new ThreadLocal<>();

    /**
     * getter
     * @return String
     */
    public static String getTenant() {
        return holder.get();
    }

    /**
     * setter
     * @param value String
     */
    public static void putTenant( String value ) {
        holder.set(value);
    }

    /**
     * clear all set
     */
    public static void clearTenant() {
        holder.remove();
    }
}
