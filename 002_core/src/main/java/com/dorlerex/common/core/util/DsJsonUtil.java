package com.dorlerex.common.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

public class DsJsonUtil {
    /**
     * JSON arrays become a List and objects a Map. Scalars, malformed text or null input end in
     * the generic exception, without the parse errors.
     */
    public static Object fromJson(String jsonString) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();

        try {
            // 尝试将 JSON 字符串转换为 List
            return objectMapper.readValue(jsonString, List.class);
        } catch (Exception e1) {
            try {
                // 如果转换为 List 失败，则尝试将 JSON 字符串转换为 Map
                return objectMapper.readValue(jsonString, Map.class);
            } catch (Exception e2) {
                // 如果转换为 List 和 Map 都失败，则抛出异常
                throw new Exception("无法将 JSON 转换为 Java 对象");
            }
        }
    }
}
