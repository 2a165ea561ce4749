package com.dorlerex.common.core.mapper;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import lombok.Data;

/** Test mapper over t_item (schema.sql), found by ApplicationConfig's @MapperScan. */
public interface ItemMapper extends BaseMapper<ItemMapper.Item> {
    @Data
    @TableName("t_item")
    class Item {
        private Long id;
        private String itemName;
        private Integer score;
    }
}
