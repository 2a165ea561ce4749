package com.dorlerex.common.oap.trace.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @description 本次传播信息
 */
public class TraceTemporaryInfo extends HashMap<String, String> implements Serializable {
}
