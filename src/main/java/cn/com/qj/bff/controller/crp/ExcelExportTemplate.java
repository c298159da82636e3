/*
 * Builds the header definitions for the distributor balance, credit, repayment and
 * credit-application Excel exports. Each static method creates a new ArrayList and fills it with
 * new HashMaps. Every map pairs a display label under "showName" with a record field key under
 * "dataName". The methods share no state and can be called in any order. A caller that changes a
 * returned list does not affect later calls.
 */
package cn.com.qj.bff.controller.crp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcelExportTemplate {
    /**
     * 分销商授信明细列表导出
     * @return
     */
    public static List<Map<String, Object>> CrpUrechargelistPageExcelParam() {
        // Five entries: transaction number, date, amount, type and balance. The keys
        // businessOrderno, orderDc and faccountBfamount are not used by the recharge-based
        // templates below, so this list expects records with a different field layout.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "交易单号");
        paramMap.put("dataName", "businessOrderno");
        mapList.add(paramMap);

        // A new map is created before each entry. Reusing one map would add the same object five
        // times, so every entry would show only the last label and key written.
        paramMap = new HashMap<>();
        paramMap.put("showName", "交易日期");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易金额 (元)");
        paramMap.put("dataName", "orderAmount");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易类型");
        paramMap.put("dataName", "orderDc");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "结余");
        paramMap.put("dataName", "faccountBfamount");
        mapList.add(paramMap);
        return mapList;
    }


    /**
     * 分销商余额账户导出模板
     *
     * @return
     */
    public static List<Map<String, Object>> covertBalanceMsHeadExcelParam() {
        // Five entries: time, amount, type, transaction number and balance. The first four keys
        // match covertCreditExcelParam, so records from either account type can fill these
        // columns.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "交易时间");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易金额");
        paramMap.put("dataName", "rechargeAllmoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易类型");
        paramMap.put("dataName", "rechargeName10");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易单号");
        paramMap.put("dataName", "rechargeOpno");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "结余");
        paramMap.put("dataName", "rechargeSmoney");
        mapList.add(paramMap);


        return mapList;
    }

    /**
     * 分销商授信账户导出模板
     *
     * @return
     */
    public static List<Map<String, Object>> covertCreditExcelParam() {
        // Same as the balance template with one more entry. The payment-method column, read from
        // rechargeName9, sits between the transaction number and the balance, giving six entries
        // in all.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "交易时间");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易金额");
        paramMap.put("dataName", "rechargeAllmoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易类型");
        paramMap.put("dataName", "rechargeName10");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易单号");
        paramMap.put("dataName", "rechargeOpno");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "支付方式");
        paramMap.put("dataName", "rechargeName9");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "结余");
        paramMap.put("dataName", "rechargeSmoney");
        mapList.add(paramMap);


        return mapList;
    }


    /**
     * 分销商授信明细导出模板
     *
     * @return
     */
    public static List<Map<String, Object>> covertCrpUrechargelistParam() {
        // Seven entries for credit detail rows. Here the transaction time comes last, while the
        // balance and credit templates put it first. The number and amount columns read
        // rechargeUrl3 and rechargeUrl4, not the keys used by the other templates.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "交易单号");
        paramMap.put("dataName", "rechargeUrl3");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易金额（元）");
        paramMap.put("dataName", "rechargeUrl4");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "授信方式");
        // The credit-method column reads rechargeName55 here but rechargeName5 in
        // covertCrpUrechargelistHistoryParam, so the two templates expect that value under
        // different keys.
        paramMap.put("dataName", "rechargeName55");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易类型");
        paramMap.put("dataName", "bankcodeName");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "结余（元）");
        paramMap.put("dataName", "rechargeSmoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "到期时间");
        paramMap.put("dataName", "rechargeEnd");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易时间");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);
        return mapList;
    }

    /**
     * 分销商授信欠款还款明细导出模板
     *
     * @return
     */
    public static List<Map<String, Object>> covertCrpUrechargelistHistoryParam() {
        // Eight entries for debt and repayment history. Debt, repaid amount and remaining debt map
        // to rechargeName7, rechargeSmoney and rechargeAllmoney. rechargeSmoney is labelled as
        // balance in the other templates but as repayment amount here, so the meaning of a key
        // depends on the template.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("showName", "交易单号");
        paramMap.put("dataName", "urechargelistCode");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "授信方式");
        paramMap.put("dataName", "rechargeName5");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易类型");
        paramMap.put("dataName", "rechargeType");
        mapList.add(paramMap);
        // Here the new map is created before the next entry's puts rather than after a blank line.
        // Each entry still gets its own map. Moving this assignment below the puts would overwrite
        // the entry already added.
        paramMap = new HashMap<>();

        paramMap.put("showName", "授信名称");
        paramMap.put("dataName", "rechargeRemark");
        mapList.add(paramMap);
        paramMap = new HashMap<>();

        paramMap.put("showName", "欠款金额（元）");
        paramMap.put("dataName", "rechargeName7");
        mapList.add(paramMap);
        paramMap = new HashMap<>();

        paramMap.put("showName", "还款金额（元）");
        paramMap.put("dataName", "rechargeSmoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "剩余欠款金额（元）");
        paramMap.put("dataName", "rechargeAllmoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "交易时间");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);

        return mapList;
    }

    /**
     * 分销商授信申请导出模板
     *
     * @return
     */
    public static List<Map<String, Object>> covertHeadExcelParam() {
        // Seven entries for credit applications: company account, short company name, requested
        // credit amount, requested payment term, application type, approval status and creation
        // time. dataState is listed as a plain field key, like the others.
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap = new HashMap<>();
        paramMap.put("showName", "企业账号");
        paramMap.put("dataName", "userInfoEmail");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "公司简称");
        paramMap.put("dataName", "userInfoCompname");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "申请信保额度");
        paramMap.put("dataName", "rechargeAmoney");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "申请账期");
        paramMap.put("dataName", "rechargeAperiod");
        mapList.add(paramMap);


        paramMap = new HashMap<>();
        paramMap.put("showName", "申请类型");
        paramMap.put("dataName", "rechargeType");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "批复状态");
        paramMap.put("dataName", "dataState");
        mapList.add(paramMap);

        paramMap = new HashMap<>();
        paramMap.put("showName", "创建时间");
        paramMap.put("dataName", "gmtCreate");
        mapList.add(paramMap);

        return mapList;
    }
}
