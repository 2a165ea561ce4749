package com.dorlerex.common.system.domain.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/***
 * @Description : 分类树
 **/
@Data
public class DorlerexTypeTree implements Serializable {
    private Long id;
    /**
     * 父分类id，根分类为0
     */
    private Long parentId;
    private String name;
    /**
     * 分类类型，如 application、dataSource
     */
    private String type;
    private String tenant;
    private String createUser;
    private List<DorlerexTypeTree> children = new ArrayList<>();
}
