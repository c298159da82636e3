/*
 * Builds column lists for Excel exports, where each map pairs showName, the header text, with
 * dataName, a property name. List order is column order, and the dataName values match property
 * names of OcRefundReDomain.
 */
package cn.com.qj.bff.domain.vd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导出模板：excelTemplate 对应 excelTemplate + "ExcelParam" 方法的列
 */
public class ExcelExportTemplate {
    /**
     * 理赔明细导出
     *
     * @return
     */
    public static List<Map<String, Object>> ClaimDetailsExportExcelParam() {
        // Following the class comment's rule, this list belongs to the template key
        // ClaimDetailsExport; it yields eight columns, refundCode first and gmtCreate last.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "退款单号");
        paramMap.put("dataName", "refundCode");
        mapList.add(paramMap);

        // Each column needs a fresh map: putting into the same map again would overwrite it, and
        // every list entry would end up as one shared map showing only the last column.
        paramMap = new HashMap<>();
        paramMap.put("showName", "订单号");
        paramMap.put("dataName", "contractBillcode");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "商品编号");
        paramMap.put("dataName", "goodsNo");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "商品名称");
        paramMap.put("dataName", "goodsName");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "退款数量");
        paramMap.put("dataName", "refundGoodsNum");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "退款金额");
        paramMap.put("dataName", "refundMoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "退款原因");
        paramMap.put("dataName", "refundEx");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "申请时间");
        // gmtCreate is a Date on OcRefundReDomain, and exportExcel formats a Date value with its
        // datePattern.
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);
        return mapList;
    }

    /**
     * 退单列表导出
     *
     * @return
     */
    public static List<Map<String, Object>> retailerOutExcelParam() {
        // Template key retailerOut by the class comment's rule; five columns, from refundCode to
        // gmtCreate.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "退款单号");
        paramMap.put("dataName", "refundCode");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "订单号");
        paramMap.put("dataName", "contractBillcode");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "退款金额");
        paramMap.put("dataName", "refundMoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "状态");
        // dataState is an Integer on OcRefundReDomain, and exportExcel writes non-Date values
        // through toString, so this column shows the number itself.
        paramMap.put("dataName", "dataState");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "申请时间");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);
        return mapList;
    }
}
