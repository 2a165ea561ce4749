package com.dorlerex.common.file;

import com.dorlerex.common.core.common.exception.GlobalExceptionHandler;
import com.dorlerex.common.core.util.spring.SpringUtils;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Test context: the file and oss packages plus core's exception handler and SpringUtils, as the app joins them.
 */
@SpringBootApplication(scanBasePackages = {"com.dorlerex.common.file", "com.dorlerex.common.oss"})
@Import({GlobalExceptionHandler.class, SpringUtils.class})
public class FileTestApplication {
}
