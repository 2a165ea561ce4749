/*
 * MyBatis-Plus service base that runs a SearchModel as a list query or a paged query. Both methods
 * take their conditions and sort order from SearchModel.getQueryModel. page also takes page number
 * and size from the current request through SearchModel.getPage. It then reshapes the returned
 * page object into a plain map for the caller.
 */
package com.dorlerex.common.core.common.core.mp;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.Map;

/**
 *
 *
 *
 *@description   MybatisPlus实现类
 **/
public class BaseMpServiceImpl<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> implements IBaseMpService<T> {

    /**
     * 查询列表
     * @param searchModel
     * @return
     */
    @Override
    public List<T> list(SearchModel<T> searchModel) {
        return this.list(searchModel.getQueryModel());
    }

    /**
     * 查询分页数据
     * @param searchModel
     * @return
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> page(SearchModel<T> searchModel) {
        QueryWrapper<T> queryModel = searchModel.getQueryModel();
        // Hutool converts the page object into a map keyed by its bean properties, which include
        // records, the list of rows for this page.
        Map resultMap = Convert.convert(Map.class,baseMapper.selectPage(searchModel.getPage(), queryModel));
        // The records list is copied under rows before its old key is removed, so callers see rows
        // and never records.
        resultMap.put("rows",resultMap.get("records"));
        resultMap.remove("records");
        return resultMap;
    }
}
