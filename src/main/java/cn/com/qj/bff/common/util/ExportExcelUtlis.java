/*
 * Writes rows of values into an HSSF sheet as text cells, and reads a whole file into a byte
 * array.
 */
package cn.com.qj.bff.common.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * excel 导出工具
 */
public class ExportExcelUtlis {

    /**
     * 在表头行之下，从第 index + 1 行起写入数据
     */
    public static void exportExcel(HSSFSheet sheet, HSSFRow row, String[] headers, List<Object[]> dataList,
            String datePattern, int index) {
        for (Object[] data : dataList) {
            // index is pre-incremented, so with the header at row 0 the data fills rows 1, 2, 3
            // and so on; an empty list writes nothing.
            row = sheet.createRow(++index);
            // Cells stop at the shorter of data and headers, so 5 values under 3 headers fill
            // cells 0 to 2; Dates are formatted with datePattern and null becomes an empty cell.
            for (int i = 0; i < data.length && i < headers.length; i++) {
                Object value = data[i];
                if (value instanceof Date) {
                    value = new SimpleDateFormat(datePattern).format((Date) value);
                }
                row.createCell(i).setCellValue(null == value ? "" : value.toString());
            }
        }
    }

    public static byte[] InputStreamByteArray(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }
}
