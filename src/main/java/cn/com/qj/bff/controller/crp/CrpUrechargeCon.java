/*
 * Serves the JSON endpoints under /web/crp/CrpUrecharge for user credit quota records, passing
 * reads and writes to CrpUrechargeService and using CrpRechargeService for remaining-amount and
 * total-credit sums. Input arrives either as bound request parameters or as a map built by
 * assemMapParam. The tenant code is taken from the request and the user code from the session. The
 * two page queries can switch to Excel export through the inherited exportComExcel, and the
 * makeExcelData override turns a JSON page into rows with a derived frozenQuota. The balance
 * endpoints fill in zeroed records or sums when nothing is found, so callers always get numbers.
 */
package cn.com.qj.bff.controller.crp;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.crp.CrpRechargeReDomain;
import cn.com.qj.bff.domain.crp.CrpUrechargeDomain;
import cn.com.qj.bff.domain.crp.CrpUrechargeReDomain;
import cn.com.qj.bff.service.crp.CrpRechargeService;
import cn.com.qj.bff.service.crp.CrpUrechargeService;
import cn.com.qj.bff.springmvc.SpringmvnNewController;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.DateUtil;
import com.yqbsoft.laser.service.tool.util.EmptyUtil;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/web/crp/CrpUrecharge", name = "用户信用额度")
public class CrpUrechargeCon extends SpringmvnNewController {

    /**
     * Prefix for every log key in this class, combined with the method name, such as
     * crp.CrpUrecharge.con.getCrpUrecharge.
     */
    private static String CODE = "crp.CrpUrecharge.con";

    @Autowired
    private CrpUrechargeService crpUrechargeService;

    @Autowired
    private CrpRechargeService crpRechargeService;

    @Override
    protected String getContext() {
        return "CrpUrecharge";
    }

    /**
     * 获取用户信用额度申请信息
     *
     * /web/crp/CrpUrecharge/getCrpUrecharge.json
     *
     * @param rechargeId
     * @return
     */
    @RequestMapping(value = "getCrpUrecharge.json", name = "获取用户信用额度申请信息")
    @ResponseBody
    public CrpUrechargeReDomain getCrpUrecharge(Integer rechargeId) {

        // A blank id stops the request before the service call, and the response is a null body
        // rather than an error bean.
        if (StringUtils.isBlank(rechargeId)) {
            logger.error(CODE + ".getCrpUrecharge", "param is null");
            return null;
        }
        return crpUrechargeService.getCrpUrecharge(rechargeId);
    }

    /**
     * 修改用户信用额度申请
     *
     * /web/crp/CrpUrecharge/updateCrpUrecharge.json
     *
     * GET POST
     */
    @RequestMapping(value = "updateCrpUrecharge.json", name = "更新用户信用额度申请")
    @ResponseBody
    public HtmlJsonReBean updateCrpUrecharge(HttpServletRequest request, CrpUrechargeDomain crpUrechargeDomain) {

        if (null == crpUrechargeDomain) {
            logger.error(CODE + ".updateCrpUrecharge", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The tenant code bound from the request body is replaced by the one derived from the
        // request, so an update always targets the caller's tenant.
        crpUrechargeDomain.setTenantCode(getTenantCode(request));
        return crpUrechargeService.updateCrpUrecharge(crpUrechargeDomain);
    }

    /**
     * 删除用户信用额度申请
     *
     * /web/crp/CrpUrecharge/deleteCrpUrecharge.json
     */
    @RequestMapping(value = "deleteCrpUrecharge.json", name = "删除用户信用额度申请")
    @ResponseBody
    public HtmlJsonReBean deleteCrpUrecharge(Integer rechargeId) {

        // The same blank check as the read endpoint, but here the failure comes back as an
        // ERRORCODE bean, as the other write endpoints do.
        if (StringUtils.isBlank(rechargeId)) {
            logger.error(CODE + ".deleteCrpUrecharge", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return crpUrechargeService.deleteCrpUrecharge(rechargeId);
    }

    /**
     * 查询用户信用额度申请分页列表
     *
     * /web/crp/CrpUrecharge/queryCrpUrechargePage.json
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "queryCrpUrechargePage.json", name = "查询用户信用额度申请分页列表")
    @ResponseBody
    public SupQueryResult<CrpUrechargeReDomain> queryCrpUrechargePage(HttpServletRequest request) {

        // The request map is marked for ordered, fuzzy matching before it goes to the service or
        // the export.
        Map<String, Object> param = assemMapParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        // 导出参数校验
        String exportFlag = null == param.get("exportFlag") ? "false" : (String) param.get("exportFlag");
        final Boolean flag = Boolean.valueOf(exportFlag);
        if (flag) {
            // The export path reads the user code from the session, so it needs a logged-in user;
            // the plain page query does not use the session.
            UserSession userSession = getUserSession(request);
            final String userCode = userSession.getUserCode();

            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("headMap", ExcelExportTemplate.covertHeadExcelParam());
            infoMap.put("userCode", userCode);
            infoMap.put("fileName", "用户信用额度信息");
            // Export failures are logged and swallowed. In either case the method returns null,
            // because the file is produced by the export call and not by this response.
            try {
                exportComExcel(request, param, infoMap, "crp.send.queryCrpURechargePageList", null);
            } catch (Exception e) {
                logger.error(CODE + ".queryDgoodsScopelistPage.json", "导出异常！", e);
            }
            return null;
        }

        return crpUrechargeService.queryCrpUrechargePage(param);
    }

    /**
     * 更新用户信用额度申请状态
     * <p>
     * /web/crp/CrpUrecharge/updateCrpUrechargeState.json
     */
    @RequestMapping(value = "updateCrpUrechargeState.json", name = "更新用户信用额度申请状态")
    @ResponseBody
    public HtmlJsonReBean updateCrpUrechargeState(String rechargeId, Integer dataState, Integer oldDataState) {

        // rechargeId comes in as a String and is parsed with Integer.valueOf, so a non-numeric id
        // throws NumberFormatException instead of returning the error bean. The last argument
        // passed to the service is null.
        if (StringUtils.isBlank(rechargeId)) {
            logger.error(CODE + ".updateCrpUrechargeState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return crpUrechargeService.updateCrpUrechargeState(Integer.valueOf(rechargeId), dataState, oldDataState, null);
    }

    /**
     * 变更用户可用信用额度
     *
     * /web/crp/CrpUrecharge/changeAvailableQuota.json
     */
    @RequestMapping(value = "changeAvailableQuota.json", name = "变更用户可用信用额度")
    @ResponseBody
    public HtmlJsonReBean changeAvailableQuota(HttpServletRequest request) {

        // The whole request map is forwarded to the service unchanged. Only a null map is rejected
        // here, and the service decides which keys it needs.
        Map<String, Object> param = assemMapParam(request);
        if (param == null) {
            logger.error(CODE + ".changeAvailableQuota", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return crpUrechargeService.changeAvailableQuota(param);
    }

    /**
     * 检查用户是否存在额度
     * /web/crp/CrpUrecharge/checkCrpRecharge.json
     * @param userInfoCode
     * @return
     */
    @RequestMapping(value = "checkCrpRecharge.json", name = "检查用户是否存在额度")
    @ResponseBody
    public HtmlJsonReBean checkCrpRecharge(HttpServletRequest request, String userInfoCode) {
        // Only null is rejected, so an empty userInfoCode still reaches the service. On failure
        // the body is null, not an error bean.
        if (userInfoCode == null) {
            logger.error(CODE + ".checkCrpRecharge", "param is null");
            return null;
        }
        return new HtmlJsonReBean(crpUrechargeService.getCrpUrechargeByUserInfoCode(getTenantCode(request), userInfoCode));
    }

    /**
     * 组装excel中的数据List<Map<String, Object>>
     *
     * @param json 分页查询结果的json
     * @return excel中的数据
     */
    @Override
    protected List<Map<String, Object>> makeExcelData(String json, String apiRouter, String excelTemplate) {

        // The JSON page is read as a SupQueryResult, and its list is written back to JSON and read
        // again so that each element becomes a CrpUrechargeReDomain and not a generic map.
        SupQueryResult supQueryResult = JsonUtil.buildNormalBinder().getJsonToObject(json, SupQueryResult.class);

        List<CrpUrechargeReDomain> crpUrechargeReDomainList = JsonUtil.buildNormalBinder().getJsonToList
                (JsonUtil.buildNormalBinder().toJson(supQueryResult.getList()), CrpUrechargeReDomain.class);

        // An empty page yields null, not an empty list.
        if (ListUtil.isEmpty(crpUrechargeReDomainList)) {
            return null;
        }

        List<Map<String, Object>> mapList = new ArrayList<>();
        for (CrpUrechargeReDomain crpUrechargeReDomain : crpUrechargeReDomainList) {

            // 将对象转换为map
            Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil
                    .buildNonDefaultBinder().toJson(crpUrechargeReDomain), String.class, Object.class);

            coverFrozenQuotaStr(objectToMap);
            mapList.add(objectToMap);
        }
        return mapList;
    }

    /**
     * Adds frozenQuota as rechargeAllmoney minus rechargeSmoney and returns the same map, which it
     * changes in place. For example, 1000 and 600 give 400. Both keys must be present and
     * non-null, because toString is called on each value.
     */
    protected Map<String, Object> coverFrozenQuotaStr(Map<String, Object> map) {

        BigDecimal rechargeAllMoney=new BigDecimal(map.get("rechargeAllmoney").toString());
        BigDecimal rechargeSMoney= new BigDecimal(map.get("rechargeSmoney").toString());

        BigDecimal frozenQuota=rechargeAllMoney.subtract(rechargeSMoney);

        map.put("frozenQuota",frozenQuota);

        return map;
    }

     /**
     * 查询用户信用额度申请分页列表计算汇率
     * <p>
     * /web/crp/CrpUrecharge/queryCrpUrechargePageRule.json
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "queryCrpUrechargePageRule.json", name = "查询用户信用额度申请分页列表计算汇率")
    @ResponseBody
    public SupQueryResult<CrpUrechargeReDomain> queryCrpUrechargePageRule(HttpServletRequest request) {

        // The same setup and export branch as queryCrpUrechargePage. The export goes through the
        // same router and header map, so exported rows do not contain the converted amounts
        // computed below.
        Map<String, Object> param = assemMapParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        // 导出参数校验
        String exportFlag = null == param.get("exportFlag") ? "false" : (String) param.get("exportFlag");
        final Boolean flag = Boolean.valueOf(exportFlag);
        if (flag) {
            UserSession userSession = getUserSession(request);
            final String userCode = userSession.getUserCode();

            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("headMap", ExcelExportTemplate.covertHeadExcelParam());
            infoMap.put("userCode", userCode);
            infoMap.put("fileName", "用户信用额度信息");
            try {
                exportComExcel(request, param, infoMap, "crp.send.queryCrpURechargePageList", null);
            } catch (Exception e) {
                logger.error(CODE + ".queryDgoodsScopelistPage.json", "导出异常！", e);
            }
            return null;
        }

        SupQueryResult<CrpUrechargeReDomain> queryResult = crpUrechargeService.queryCrpUrechargePage(param);

        // Records with a blank rechargeName6 are returned unchanged. The others have both amounts
        // replaced on the returned objects.
        List<CrpUrechargeReDomain> crpUrechargeReDomains = queryResult.getList();
        for (CrpUrechargeReDomain crpUrecharge : crpUrechargeReDomains) {
            if(StringUtils.isNotBlank(crpUrecharge.getRechargeName6())){
                //汇率
                BigDecimal rate=new BigDecimal(crpUrecharge.getRechargeName6());
                //信用额度
                BigDecimal allMoney=new BigDecimal(String.valueOf(crpUrecharge.getRechargeAllmoney()));
                //乘之后的金额
                BigDecimal baseMoney= rate.multiply(allMoney);
                //税率 0.13
                BigDecimal taxRate=new BigDecimal(String.valueOf(0.13));

                //税额
                BigDecimal tax=baseMoney.multiply(taxRate);

                // The total is rate times amount, plus 13% of that. For example, a rate of 7 and
                // rechargeAllmoney of 100 give 700 + 91 = 791.
                BigDecimal totalMoney=baseMoney.add(tax);

                //信用额度转换成人民币
                crpUrecharge.setRechargeAllmoney(totalMoney);
                //冻结金额（可用金额）转换成人民币
                BigDecimal sMoney = rate.multiply(new BigDecimal(String.valueOf(crpUrecharge.getRechargeSmoney())));
                // rechargeSmoney gets the same conversion. For example, a rate of 7 and 50 give
                // 350 + 45.5 = 395.5.
                crpUrecharge.setRechargeSmoney(sMoney.add(sMoney.multiply(taxRate)));
            }
        }
        return queryResult;
    }

    /**
     * 查询账户信用额度金额
     * /web/crp/CrpUrecharge/queryCrpURechargeMoney.json
     */
    @RequestMapping(value = "queryCrpURechargeMoney.json", name = "查询账户信用额度金额")
    @ResponseBody
    public HtmlJsonReBean queryCrpURechargeMoney(HttpServletRequest request){

        UserSession userSession = getUserSession(request);
        if(null==userSession) {
            logger.error(CODE + ".queryCrpURechargeMoney.userSession", "userSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "未登录");
        }
        // The session's user pcode, not its user code, is used as userinfoCode for the lookup.
        String userinfoCode = userSession.getUserPcode();
        String tenantCode = getTenantCode(request);
        Map<String, Object> param = new HashMap<>();
        List<CrpUrechargeReDomain> list = new ArrayList<>();
        param.put("userinfoCode", userinfoCode);
        param.put("tenantCode", tenantCode);
        // The same param map is queried twice: once with rechargeType "0", then overwritten with
        // "1". The list order follows this, with index 0 for type 0 and index 1 for type 1.
        param.put("rechargeType", "0");
        CrpUrechargeReDomain crpUrechargeMode0 = crpUrechargeService.queryCrpURechargeMoney(param);
        param.put("rechargeType", "1");
        CrpUrechargeReDomain crpUrechargeMode1 = crpUrechargeService.queryCrpURechargeMoney(param);
        // A missing record becomes an empty domain with zero totals, so the response always holds
        // two entries with numeric amounts.
        if(crpUrechargeMode0==null) {
            crpUrechargeMode0 = new CrpUrechargeReDomain();
            crpUrechargeMode0.setRechargeAllmoney(BigDecimal.ZERO);
            crpUrechargeMode0.setRechargeSmoney(BigDecimal.ZERO);
        }
        if(crpUrechargeMode1==null) {
            crpUrechargeMode1 = new CrpUrechargeReDomain();
            crpUrechargeMode1.setRechargeAllmoney(BigDecimal.ZERO);
            crpUrechargeMode1.setRechargeSmoney(BigDecimal.ZERO);
        }
        list.add(crpUrechargeMode0);
        list.add(crpUrechargeMode1);

        return new HtmlJsonReBean(list);
    }

    /**
     * 查询账户信用额度金额
     * /web/crp/CrpUrecharge/queryCrpURechargeMoneyStr.json
     */
    @RequestMapping(value = "queryCrpURechargeMoneyStr.json", name = "查询账户信用额度金额")
    @ResponseBody
    public HtmlJsonReBean queryCrpURechargeMoneyStr(HttpServletRequest request){

        UserSession userSession = getUserSession(request);
        if(null==userSession) {
            logger.error(CODE + ".queryCrpURechargeMoneyStr.userSession", "userSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "未登录");
        }
        String userinfoCode = userSession.getUserPcode();
        String tenantCode = getTenantCode(request);
        Map<String, Object> param = new HashMap<>();
        List<CrpUrechargeReDomain> list = new ArrayList<>();
        param.put("userinfoCode", userinfoCode);
        param.put("tenantCode", tenantCode);
        // This endpoint filters by rechargeMode, not rechargeType, and the param map is reused for
        // mode "1" further down.
        param.put("rechargeMode", "0");
        CrpUrechargeReDomain crpUrechargeMode0 = crpUrechargeService.queryCrpURechargeMoney(param);

        Date now  = new Date();
        // Formatting the date to yyyy-MM-dd and parsing it back gives today's date at midnight,
        // with the time of day removed.
        String nowStr = DateUtil.getDateString(now,"yyyy-MM-dd");
        Date today = DateUtil.getDateToString(nowStr,"yyyy-MM-dd");
        Map<String, Object> queryParam = new HashMap<String, Object>();
        queryParam.put("tenantCode", tenantCode);
        queryParam.put("userinfoCode", userinfoCode);
        queryParam.put("rechargeMode", "0");
        // queryParam is a separate map for CrpRechargeService. It limits the records by mode and
        // by today's date under rechargeEndStr.
        queryParam.put("rechargeEndStr", today);
        // With no quota record, every amount is zero and the recharge records are not queried at
        // all.
        if(crpUrechargeMode0==null) {
            crpUrechargeMode0 = new CrpUrechargeReDomain();
            crpUrechargeMode0.setRechargeAllmoney(BigDecimal.ZERO);
            crpUrechargeMode0.setRechargeSmoney(BigDecimal.ZERO);
            crpUrechargeMode0.setRechargeUmoney(BigDecimal.ZERO);
            crpUrechargeMode0.setRechargeBmoney(BigDecimal.ZERO);
        } else {
            // rechargeUmoney is replaced by the sum of rechargeUmoney minus rechargeBmoney over
            // the matching recharge records, with null amounts counted as zero. For example, (500,
            // 200) and (300, null) give 300 + 300 = 600.
            SupQueryResult<CrpRechargeReDomain> queryResult = crpRechargeService.queryPcCrpRechargePage(queryParam);
            if (null!=queryResult && !ListUtil.isEmpty(queryResult.getList())){
                BigDecimal sMoney = BigDecimal.ZERO;
                for (CrpRechargeReDomain rechargeReDomain:queryResult.getList()){
                    if(EmptyUtil.isEmpty(rechargeReDomain.getRechargeUmoney())){
                        rechargeReDomain.setRechargeUmoney(BigDecimal.ZERO);
                    }
                    if(EmptyUtil.isEmpty(rechargeReDomain.getRechargeBmoney())){
                        rechargeReDomain.setRechargeBmoney(BigDecimal.ZERO);
                    }
                    sMoney = sMoney.add(rechargeReDomain.getRechargeUmoney().subtract(rechargeReDomain.getRechargeBmoney()));
                }
                crpUrechargeMode0.setRechargeUmoney(sMoney);
            } else {
                // An empty or null recharge page sets the amount to zero and logs the query
                // parameters.
                crpUrechargeMode0.setRechargeUmoney(BigDecimal.ZERO);
                logger.error(CODE + ".queryCrpURechargeMoneyStr.json", queryParam);
            }
        }

        // param is reused with its mode changed to "1", so the mode-0 lookup must run before this
        // line.
        param.put("rechargeMode", "1");
        CrpUrechargeReDomain crpUrechargeMode1 = crpUrechargeService.queryCrpURechargeMoney(param);
        if(crpUrechargeMode1==null) {
            crpUrechargeMode1 = new CrpUrechargeReDomain();
            crpUrechargeMode1.setRechargeAllmoney(BigDecimal.ZERO);
            crpUrechargeMode1.setRechargeSmoney(BigDecimal.ZERO);
            crpUrechargeMode1.setRechargeUmoney(BigDecimal.ZERO);
            crpUrechargeMode1.setRechargeBmoney(BigDecimal.ZERO);
        } else {
            // queryParam is also switched to mode "1" in place. It keeps the same tenant, user and
            // date filters as the mode-0 query.
            queryParam.put("rechargeMode", "1");
            SupQueryResult<CrpRechargeReDomain> queryResult = crpRechargeService.queryPcCrpRechargePage(queryParam);
            // Unlike mode 0, sMoney starts at zero outside the empty check, so an empty result
            // sets rechargeUmoney to zero without logging.
            BigDecimal sMoney = BigDecimal.ZERO;
            if (null!=queryResult && !ListUtil.isEmpty(queryResult.getList())){
                for (CrpRechargeReDomain rechargeReDomain:queryResult.getList()){
                    if(EmptyUtil.isEmpty(rechargeReDomain.getRechargeUmoney())){
                        rechargeReDomain.setRechargeUmoney(BigDecimal.ZERO);
                    }
                    if(EmptyUtil.isEmpty(rechargeReDomain.getRechargeBmoney())){
                        rechargeReDomain.setRechargeBmoney(BigDecimal.ZERO);
                    }
                    sMoney = sMoney.add(rechargeReDomain.getRechargeUmoney().subtract(rechargeReDomain.getRechargeBmoney()));
                }
            }
            crpUrechargeMode1.setRechargeUmoney(sMoney);
        }
        list.add(crpUrechargeMode0);
        list.add(crpUrechargeMode1);
        return new HtmlJsonReBean(list);
    }

    /**
     * 授信总金额
     * */
    @RequestMapping(value = "queryCrpRechargeTotalAccount.json", name = "授信总金额")
    @ResponseBody
    public HtmlJsonReBean queryCrpRechargeTotalAccount(HttpServletRequest request){

        UserSession userSession = getUserSession(request);
        if(null==userSession) {
            logger.error(CODE + ".queryCrpRechargeTotalAccount.userSession", "userSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "未登录");
        }
        String userinfoCode = userSession.getUserPcode();
        String tenantCode = getTenantCode(request);
        Map<String, Object> map = new HashMap<>();
        map.put("tenantCode",tenantCode);
        map.put("userinfoCode",userinfoCode);
        // Recharge records are filtered by tenant, the session's user pcode, rechargeType "0" and
        // dataState 2. Both date bounds are set to today's midnight date.
        map.put("rechargeType","0");
        map.put("dataState",2);
        Date now = new Date();
        String nowStr = DateUtil.getDateString(now,"yyyy-MM-dd");
        Date today = DateUtil.getDateToString(nowStr,"yyyy-MM-dd");
        map.put("rechargeStartQend",today);
        map.put("rechargeEndQstart",today);
        SupQueryResult<CrpRechargeReDomain> queryResult = crpRechargeService.queryPcCrpRechargePage(map);
        // The rechargeMoney values are added up, with null counted as zero. For example, 100, null
        // and 50 give 150. An empty or null page returns zero in the same bean shape.
        if(null!= queryResult && !ListUtil.isEmpty(queryResult.getList())){
            BigDecimal totalMoney= BigDecimal.ZERO;
            for (CrpRechargeReDomain rechargeReDomain:queryResult.getList()){
                if (EmptyUtil.isEmpty(rechargeReDomain.getRechargeMoney())) rechargeReDomain.setRechargeMoney(BigDecimal.ZERO);
                totalMoney= totalMoney.add(rechargeReDomain.getRechargeMoney());
            }
            return new HtmlJsonReBean(totalMoney);
        }
        return new HtmlJsonReBean(BigDecimal.ZERO);
    }
}
