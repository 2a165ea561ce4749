/*
 * Serializable Lombok data holder pairing an app key with an operation's model, name and key.
 */
package com.dorlerex.common.system.domain.system;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/***
 * @Description : 操作方法
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OperationMethod implements Serializable {
    /**
     * The all-args constructor takes these four strings in declared order, so reordering fields
     * changes its parameter order.
     */
    private String appKey;
    private String operationModel;
    private String operationName;
    private String operationKey;
}
