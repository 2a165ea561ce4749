/*
 * Calls utility classes directly, with no Spring context. The HTTP test starts a JDK HttpServer on
 * a free local port. Its /echo handler packs the method, query, two headers and body into one
 * pipe-separated reply, so a single string comparison checks how HttpClientUtils built each
 * request. items() builds the header and parameter arrays that HttpClientUtils takes. The other
 * tests round-trip SM4 text, evaluate a script with bound variables, parse JSON, copy bean lists,
 * look up enum codes and read back an exported workbook.
 */
package com.dorlerex.common.core;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.domain.entity.SysDictData;
import com.dorlerex.common.core.common.core.domain.model.LoginBody;
import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.common.enums.DbTypeEnum;
import com.dorlerex.common.core.common.enums.MethodStatus;
import com.dorlerex.common.core.util.DsJsonUtil;
import com.dorlerex.common.core.util.ExcelUtil;
import com.dorlerex.common.core.util.JavaScriptUtil;
import com.dorlerex.common.core.util.ListBeanUtils;
import com.dorlerex.common.core.util.SM4Util;
import com.dorlerex.common.core.util.http.HttpClientUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * HttpClientUtils, SM4Util, JavaScriptUtil, the JSON, bean-list and enum helpers, ExcelUtil: library
 * calls made without Spring.
 */
class UtilTest {

    /**
     * Builds a JSON array of {key, value} objects from alternating arguments. An odd count fails
     * with ArrayIndexOutOfBoundsException, and Map.of rejects a null key or value.
     */
    static JSONArray items(String... keyValues) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < keyValues.length; i += 2) {
            array.add(new JSONObject(Map.of("key", keyValues[i], "value", keyValues[i + 1])));
        }
        return array;
    }

    @Test
    void httpRequestGetAndPost() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            // The trailing 中 in the reply checks that the client decodes the response as UTF-8.
            byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                    + ex.getRequestHeaders().getFirst("X-T") + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "|中").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count, and 中 takes three bytes in UTF-8.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            // For GET the parameters become the query and the pair with an empty key is dropped;
            // no content type is sent and the body is empty.
            assertEquals("GET|a=1&b=2|h|null||中",
                    HttpClientUtils.httpRequest(url, "get", items("X-T", "h"), items("a", "1", "", "skip", "b", "2"), null));
            // For POST without a body object the parameters are form-encoded, with 中 as its UTF-8
            // percent escapes, and the X-T header still goes out.
            assertEquals("POST|null|h|application/x-www-form-urlencoded; charset=UTF-8|a=1&b=%E4%B8%AD|中",
                    HttpClientUtils.httpRequest(url, "post", items("X-T", "h"), items("a", "1", "b", "中"), null));
            // With a JSON content type and a body object, the body's value string is sent as is
            // and the parameters are not. X-T was not given, so the echo shows null.
            assertEquals("POST|null|null|application/json|{\"x\":\"中\"}|中",
                    HttpClientUtils.httpRequest(url, "post", items("Content-Type", "application/json"), items("a", "1"),
                            new JSONObject(Map.of("value", "{\"x\":\"中\"}"))));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void sm4RoundTrip() {
        String key = SM4Util.getSM4KEY();
        String hex = SM4Util.encryptHex(key, "{\"hello\":\"世界\"}");
        // Only lowercase hex of at least 32 digits, one 16-byte block, passes.
        assertTrue(hex.matches("[0-9a-f]{32,}"));
        assertEquals("{\"hello\":\"世界\"}", SM4Util.decryptStr(key, hex));
    }

    @Test
    void javaScriptWithBoundVariables() throws Exception {
        Object result = JavaScriptUtil.process("function f(){ return n * 2 + s.length; } f()", Map.of("n", 20, "s", "ab"));
        // 20 * 2 + "ab".length gives 42; reading the result as a Number lets an integer or a
        // floating result compare alike.
        assertEquals(42, ((Number) result).intValue());
    }

    @Test
    void jsonBeansAndEnums() throws Exception {
        assertEquals(List.of(1, 2), DsJsonUtil.fromJson("[1,2]"));
        assertEquals(Map.of("a", 1), DsJsonUtil.fromJson("{\"a\":1}"));
        // Malformed input must throw.
        assertThrows(Exception.class, () -> DsJsonUtil.fromJson("{oops"));
        LoginUser user = new LoginUser();
        user.setUsername("bob");
        List<LoginBody> out = new ArrayList<>(List.of(new LoginBody()));
        // The copied bean is appended: the existing element stays, the size becomes 2, and the
        // username lands on the new second element.
        ListBeanUtils.copyPropertiesList(List.of(user), out, LoginBody.class);
        assertEquals(2, out.size());
        assertEquals("bob", out.get(1).getUsername());
        assertEquals(DbTypeEnum.REDIS, DbTypeEnum.findByCode("REDIS"));
        // The lookup is case-sensitive, so lowercase input finds nothing and yields null.
        assertNull(DbTypeEnum.findByCode("redis"));
        // MethodStatus is found by its string code; the unknown "9" gives null.
        assertEquals(MethodStatus.POST, MethodStatus.findByCode("2"));
        assertNull(MethodStatus.findByCode("9"));
    }

    @Test
    void excelExportReadBack() throws Exception {
        SysDictData row = new SysDictData();
        row.setDictCode(7L);
        row.setDictLabel("男");
        row.setDictType("sex");
        // appKey is set but appears nowhere in the expected sheet, which shows it is not an
        // exported column.
        row.setAppKey("not-exported");
        // exportExcel writes the file under java.io.tmpdir and returns its name in the message
        // field, ending in the sheet name.
        AjaxResult result = new ExcelUtil<>(SysDictData.class).exportExcel(List.of(row), "字典数据");
        String name = (String) result.get(AjaxResult.MSG_TAG);
        assertTrue(name.endsWith("_字典数据.xlsx"));
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
            Sheet sheet = wb.getSheet("字典数据");
            List<String> header = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Reads the header and the first data row cell by cell, up to the header's last cell.
            for (int i = 0; i < sheet.getRow(0).getLastCellNum(); i++) {
                header.add(sheet.getRow(0).getCell(i).getStringCellValue());
                values.add(sheet.getRow(1).getCell(i).getStringCellValue());
            }
            assertEquals(List.of("字典编码", "字典排序", "字典标签", "字典键值", "字典类型", "状态"), header);
            // The Long code comes back as the string "7" and unset fields as empty strings.
            assertEquals(List.of("7", "", "男", "", "sex", ""), values);
            // A last row index of 1 means the header plus exactly one data row.
            assertEquals(1, sheet.getLastRowNum());
        } finally {
            // Runs after try-with-resources has closed the workbook, so the file is no longer held
            // open.
            file.delete();
        }
    }
}
