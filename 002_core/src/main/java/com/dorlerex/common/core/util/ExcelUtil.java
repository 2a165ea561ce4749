/*
 * Writes a list of T to an .xlsx file in the system temporary directory. The columns are the
 * fields of T marked @Excel, each headed by the annotation's name. Each following row holds one
 * element's field values as text. The message of the result is the generated file name, so a
 * caller must join it with the temporary directory to find the file.
 */
package com.dorlerex.common.core.util;

import com.dorlerex.common.core.common.annotation.Excel;
import com.dorlerex.common.core.common.core.domain.AjaxResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel相关处理
 */
public class ExcelUtil<T> {

    private final Class<T> clazz;

    public ExcelUtil(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 将数据列表导出为Excel，写在系统临时目录下
     *
     * @param list      导出数据集合
     * @param sheetName 工作表的名称
     * @return 结果，data为文件名称
     */
    public AjaxResult exportExcel(List<T> list, String sheetName) {
        List<java.lang.reflect.Field> fields = new ArrayList<>();
        // getDeclaredFields returns only fields declared on T itself, not inherited ones, and the
        // JVM does not promise their order, so column order follows whatever it returns.
        for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Excel.class)) {
                // Needed so that private fields can be read below.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        // The random UUID prefix keeps two exports with the same sheet name from overwriting each
        // other, giving names like "<uuid>_dict.xlsx".
        String filename = UUID.randomUUID() + "_" + sheetName + ".xlsx";
        try (XSSFWorkbook wb = new XSSFWorkbook();
             OutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), filename))) {
            Sheet sheet = wb.createSheet(sheetName);
            Row header = sheet.createRow(0);
            for (int i = 0; i < fields.size(); i++) {
                header.createCell(i).setCellValue(fields.get(i).getAnnotation(Excel.class).name());
            }
            // Row 0 holds the header, so element r lands in row r + 1.
            for (int r = 0; r < list.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int i = 0; i < fields.size(); i++) {
                    Object value = fields.get(i).get(list.get(r));
                    // A null becomes an empty cell. Any other value goes through String.valueOf,
                    // so numbers are stored as text cells.
                    row.createCell(i).setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
            wb.write(out);
            return AjaxResult.successMsg(filename);
        } catch (Exception e) {
            // Any failure, whether I/O or reflection, surfaces as an unchecked exception.
            throw new RuntimeException("导出Excel失败", e);
        }
    }
}
