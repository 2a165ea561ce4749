/*
 * Dictionary data row that carries export and validation metadata. Through ExcelUtil, the six
 * @Excel fields become export columns headed by their names. Label, value and type must not be
 * blank under bean validation. appKey, tenant, tenantApplicationId, createBy and updateBy are
 * plain data with no export column.
 */
package com.dorlerex.common.core.common.core.domain.entity;

import com.dorlerex.common.core.common.annotation.Excel;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 字典数据表 sys_dict_data
 */
@Data
public class SysDictData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 字典编码
     */
    @Excel(name = "字典编码")
    private Long dictCode;

    /**
     * 字典排序
     */
    @Excel(name = "字典排序")
    private Long dictSort;

    /**
     * 字典标签
     */
    @Excel(name = "字典标签")
    @NotBlank(message = "字典标签不能为空")
    private String dictLabel;

    /**
     * 字典键值
     */
    @Excel(name = "字典键值")
    @NotBlank(message = "字典键值不能为空")
    private String dictValue;

    /**
     * 字典类型
     */
    @Excel(name = "字典类型")
    @NotBlank(message = "字典类型不能为空")
    private String dictType;

    /**
     * 状态（0正常 1停用）
     */
    @Excel(name = "状态")
    private String status;

    private String appKey;

    private String tenant;

    private String tenantApplicationId;

    private String createBy;

    private String updateBy;
}
