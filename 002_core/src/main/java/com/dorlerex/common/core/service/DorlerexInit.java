package com.dorlerex.common.core.service;

/**
 * ipaas初始化接口
 */
 
public interface DorlerexInit  {
}
