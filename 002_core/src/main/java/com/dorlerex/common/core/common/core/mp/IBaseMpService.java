package com.dorlerex.common.core.common.core.mp;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

/**
 *
 *
 *@description 接口
 **/
public interface IBaseMpService<T> extends IService<T> {
    /**
     * 查询列表
     * @param searchModel
     * @return
     */
    List<T> list(SearchModel<T> searchModel);

    /**
     * 查询分页数据
     * @param searchModel
     * @return
     */
    Map<String,Object> page(SearchModel<T> searchModel);
}
