/*
 * Pairs each data source kind with a code and a remark, and looks constants up by code, as a list
 * or as a code-to-remark map; every helper reads the fields through the getters, so setCode or
 * setRemark calls change what later lookups return.
 */
package com.dorlerex.common.core.common.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据源类型枚举
 */
public enum  DbTypeEnum {

    /**
     * 关系数据库
     */
    RELATIONAL_DATABASE("RELATIONAL_DATABASE", "关系数据库"),
    /**
     * REDIS
     */
    REDIS("REDIS", "REDIS");
    /**
     * 编码
     */
    private String code;
    /**
     * 备注
     */
    private String remark;

    private DbTypeEnum(String code, String remark) {
        this.code = code;
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 根据编码获取值
     *
     * @param code 编号
     */
    public static DbTypeEnum findByCode(String code) {
        // Scans in declaration order: findByCode("REDIS") returns REDIS, while a null or unmatched
        // code falls through to null.
        for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
            if (dbTypeEnum.getCode().equals(code)) {
                return dbTypeEnum;
            }
        }
        return null;
    }

    /**
     * 获取所有值
     */
    public static List<DbTypeEnum> getAllToList() {
        // Builds a new mutable list on each call, in declaration order.
        List<DbTypeEnum> list = new ArrayList<>();
        DbTypeEnum[] values = values();
        Collections.addAll(list, values);
        return list;
    }

    /**
     * 获取所有值
     */
    public static Map<String, String> getAllToMap() {
        // HashMap keeps no order, and two constants with equal codes would leave only the later
        // remark.
        Map<String, String> map = new HashMap<>();
        for (DbTypeEnum e : DbTypeEnum.values()) {
            map.put(e.getCode(), e.getRemark());
        }
        return map;
    }
}
