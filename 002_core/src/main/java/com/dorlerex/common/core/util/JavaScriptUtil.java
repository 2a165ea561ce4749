/*
 * Runs a JavaScript string through the JDK scripting API, exposing each map entry as a global
 * variable named by its key.
 */
package com.dorlerex.common.core.util;

import cn.hutool.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * @desc javascript工具类
 */
public class JavaScriptUtil {

    /**
     * javascript函数执行
     * @param template String
     * @param model Map
     * @return Object
     * @throws ScriptException 异常
     */
    public static Object process( String template, Map< String, ? > model ) throws ScriptException {
        ScriptEngineManager manager = new ScriptEngineManager();
        // A new engine per call keeps one call's bindings out of the next; if no engine answers to
        // this name the result is null and the calls below throw NullPointerException.
        ScriptEngine engine = manager.getEngineByName("JavaScript");

        if( model != null ) {
            for( Map.Entry< String, ? > entry : model.entrySet() ) {
                engine.put( entry.getKey(), entry.getValue() );
            }
        }

        /* 执行js函数 */
        // This is the value of the script's last evaluated expression.
        return engine.eval( template );
    }

    /**
     * Sample run: the script defines getData and then calls it, so eval yields true and the
     * printed JSON is true.
     */
    public static void main(String[] args) throws ScriptException {
        String str="function getData(){\n" +
                "    return true;\n" +
                "}  getData()";
         Map<String,Object> params = new HashMap<>();
        params.put("queryData",   "222");
        Object js=  process(str,    params);
         System.out.println( JSONUtil.toJsonStr(js));
    }
}
