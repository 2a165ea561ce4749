package com.dorlerex.common.system.api.system;

import com.dorlerex.common.system.domain.system.DorlerexTypeTree;

import java.util.List;

/**
 * 分类树服务
 */
public interface DorlerexSysTypeTreeService {
    /**
     * 查询分类列表
     */
    List<DorlerexTypeTree> selectTypeList(DorlerexTypeTree type);

    /**
     * 查询分类树列表
     */
    List<DorlerexTypeTree> selectTypeTreeList(DorlerexTypeTree type);

    /**
     * 查询分类
     */
    DorlerexTypeTree selectTypeById(Long id);

    /**
     * 构建下拉树
     */
    List<DorlerexTypeTree> buildTypeTreeSelect(List<DorlerexTypeTree> types);

    /**
     * 新增分类
     */
    int insertType(DorlerexTypeTree type);

    /**
     * 修改分类
     */
    int updateType(DorlerexTypeTree type);

    /**
     * 是否存在下级分类
     */
    boolean hasChildByTypeId(Long id);

    /**
     * 删除分类
     */
    int deleteTypeById(Long id);
}
