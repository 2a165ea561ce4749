package com.dorlerex.common.system.api.system;

import com.dorlerex.common.core.common.core.domain.entity.SysDictData;

import java.util.List;

/**
 * 字典数据服务
 */
public interface ISysDictDataService {
    /**
     * 根据条件查询字典数据
     */
    List<SysDictData> selectDictDataList(SysDictData dictData);

    /**
     * 根据字典编码查询字典数据
     */
    SysDictData selectDictDataById(Long dictCode);

    /**
     * 新增字典数据
     */
    int insertDictData(SysDictData dictData);

    /**
     * 修改字典数据
     */
    int updateDictData(SysDictData dictData);

    /**
     * 批量删除字典数据
     */
    void deleteDictDataByIds(Long[] dictCodes, String tenant);
}
