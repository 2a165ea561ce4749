package com.dorlerex.common.file.domain;

import lombok.Data;

/**
 * 文件列表项
 */
@Data
public class FileInfo {
    /**
     * 对象名称
     */
    private String fileName;

    /**
     * 是否目录
     */
    private Boolean directory;
}
