package com.dorlerex.common.system.api.system;

import com.dorlerex.common.core.common.core.domain.entity.SysDictData;

import java.util.List;

/**
 * 字典类型服务
 */
public interface ISysDictTypeService {
    /**
     * 根据字典类型查询字典数据
     */
    List<SysDictData> selectDictDataByType(String dictType, String tenant);
}
