package com.dorlerex;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动程序
 */
@SpringBootApplication
public class DorlerexApplication {
    public static void main(String[] args) {
        SpringApplication.run(DorlerexApplication.class, args);
    }
}
