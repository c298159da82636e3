/*
 * Serves buyer-side claim and refund endpoints under /web/oc/refundclsbuy, building on the
 * RefundClsCommon base class. Most handlers build a parameter map from the request, add the order
 * and fuzzy flags, and pass the map to ocRefundService or a base-class query helper. Export
 * handlers put userCode, fileName and a header list into an info map and give it, with a service
 * method code, to a base export helper. The two goods listings then go through each row and fill
 * in a contract goods price, looked up by goods number, member and tenant.
 */
package cn.com.qj.bff.controller.order;

import cn.com.qj.bff.domain.fm.FmFileReDomainBean;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.co.CoCorderGoodsDomain;
import cn.com.qj.bff.domain.oc.OcContractGoodsReDomain;
import cn.com.qj.bff.domain.oc.OcRefundReDomain;
import cn.com.qj.bff.domain.oc.RefundType;
import cn.com.qj.bff.domain.sg.SgSendgoodsGoodsDomain;
import cn.com.qj.bff.domain.vd.ExcelExportTemplate;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.EmptyUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/web/oc/refundclsbuy", name = "理赔退款服务")
public class RefundClsBuyCon extends RefundClsCommon{
    /**
     * Prefix for log keys; each handler appends its own suffix, such as ".getRefund".
     */
    private static final String CODE = "oc.refundclsbuy.con";

    @Override
    protected String getContext() {
        // Overrides the base-class hook with the fixed context name "refund".
        return "refund";
    }

    /**
     * 增加退款服务
     *
     * @param request
     * @param params
     */
    @RequestMapping(value = "saveRefundForBuy.json", name = "用户增加退款服务")
    @ResponseBody
    public HtmlJsonReBean saveRefund(HttpServletRequest request, String params) {
        // Delegates to the base three-argument saveRefund and tags the refund with the code of
        // RefundType.USER.
        return saveRefund(request, params, RefundType.USER.getCode());
    }



    /**
     * 退款信息
     *
     * @param refundId
     * @return
     */
    @RequestMapping(value = "getRefundForBuy.json", name = "获取退款服务信息")
    @ResponseBody
    public OcRefundReDomain getRefundForBuy(Integer refundId) {
        // A missing refundId is logged under CODE + ".getRefund" and answered with null, so the
        // service is never called without an id.
        if (StringUtils.isBlank(refundId)) {
            this.logger.error(CODE + ".getRefund", "param is null");
            return null;
        }
        return ocRefundService.getRefund(refundId);
    }

    @RequestMapping(value = "queryRefundGoodsPageForMem.json", name = "买家查询退款明细列表-商家退单明细列表")
    @ResponseBody
    public SupQueryResult<OcRefundReDomain> queryRefundGoodsPageForMem(HttpServletRequest request) {
        Map<String, Object> param = this.assemMapParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }

        UserSession userSession = getUserSession(request);

        // Without a session the handler returns an empty result, not an error, so callers who are
        // not logged in see an empty page.
        if (null == userSession)
            return new SupQueryResult<>();

        // 只查询会员的
        param.put("memberBcode", userSession.getUserPcode());
        //导出标识
        String exportFlag = null != param && null != param.get("exportFlag") ? (String)param.get("exportFlag") : "false";
        // exportFlag defaults to "false". Boolean.valueOf returns true only for "true" in any
        // letter case, so values such as "1" or "yes" take the plain query path.
        Boolean flag = Boolean.valueOf(exportFlag);
        if (flag) {
            //excel导出模板code
            String excelTemplate = "ClaimDetailsExport";
            // A non-empty excelTemplate from the request replaces the default
            // "ClaimDetailsExport". The value is turned into text by concatenation, so non-string
            // values are also accepted.
            if (!EmptyUtil.isEmpty(param.get("excelTemplate"))) {
                excelTemplate = param.get("excelTemplate") + "";
            }

            String fileName = "ClaimDetails";
            String userCode = null == userSession ? "" : userSession.getUserCode();
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("userCode", userCode);
            infoMap.put("fileName", fileName);
            //返回的excel（标题字段）的编码和名称定义示例参考
            infoMap.put("headMap", ExcelExportTemplate.ClaimDetailsExportExcelParam());
            try {

                // The export runs the same service code that the non-export branch calls directly.
                // If it throws, the error is logged and null is returned. On success an empty
                // result is returned, so the response holds no rows.
                exportComExcel(request, param, infoMap, "oc.refund.queryRefundReDomainPageByGoods", excelTemplate);

            } catch (Exception e) {
                this.logger.error(CODE + ".queryContractPageComes.exportExcel", "导出异常！", e);
                return null;
            }
            return new SupQueryResult<>();

        } else {

            // The normal path returns the service page as it is, already limited to the session
            // member's memberBcode.
            return ocRefundService.queryRefundReDomainPageByGoods(param);

        }

    }

    /**
     * 流水明细列表Excel
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "queryFlowingWaterExcel.json", name = "流水导出")
    @ResponseBody
    public HtmlJsonReBean queryFlowingWaterExcel(HttpServletRequest request) {
        // Always exports; there is no exportFlag check. Unlike queryRefundGoodsPageForMem,
        // excelTemplate defaults to an empty string when the request does not supply one.
        Map<String, Object> param = this.assemMapParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }

        UserSession userSession = getUserSession(request);

        if (null == userSession)
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE);

        // 只查询会员的
        param.put("memberBcode", userSession.getUserPcode());
        //excel导出模板code
        String excelTemplate = null != param && null != param.get("excelTemplate") ? (String) param.get("excelTemplate") : "";
        String fileName = "ClaimDetails";
        String userCode = userSession.getUserCode();
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("userCode", userCode);
        infoMap.put("fileName", fileName);

        //返回的excel（标题字段）的编码和名称定义示例参考
        infoMap.put("headMap", ExcelExportTemplate.ClaimDetailsExportExcelParam());
        FmFileReDomainBean fmFileReDomainBean = null;
        try {

            // This export variant returns an FmFileReDomainBean, which is wrapped in the response
            // so the caller receives the file record. If the export throws, the error is logged
            // and null is returned.
            fmFileReDomainBean = exportComExcelReturnFmFileReDomainBean(request, param, infoMap, "oc.refund.queryRefundReDomainPageByGoods", excelTemplate);

        } catch (Exception e) {
            this.logger.error(CODE + ".queryContractGoodsPageBytenant.exportExcel", "导出异常！", e);
            return null;
        }

        return new HtmlJsonReBean(fmFileReDomainBean);
    }
    @RequestMapping(value = "queryRefundPageForBuy.json", name = "买家查询退款服务分页列表")
    @ResponseBody
    public SupQueryResult<OcRefundReDomain> queryRefundPageBuy(HttpServletRequest request) {
        // Uses assemMapBuyParam, not assemMapParam, and adds no session check or memberBcode here,
        // unlike queryRefundGoodsPageForMem.
        Map<String, Object> param = this.assemMapBuyParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return ocRefundService.queryRefundReDomainPage(param);
    }

    @RequestMapping(value = "queryContractGoodsPageForBuy.json", name = "买家查询下单过的商品分页列表")
    @ResponseBody
    public SupQueryResult<OcContractGoodsReDomain> queryContractGoodsPageForBuy(HttpServletRequest request) {
        Map<String, Object> param = this.assemMapBuyParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }

        // Paging and the query itself are done by the base-class queryContractGoodsPageCom, which
        // receives both the request and the flagged parameters.
        return queryContractGoodsPageCom(request, param);

    }

    @RequestMapping(value = "querySendGoodsPageForBuy.json", name = "买家查询下单过并发货可理赔商品分页列表")
    @ResponseBody
    public SupQueryResult<SgSendgoodsGoodsDomain> querySendGoodsPageForBuy(HttpServletRequest request) {
        Map<String, Object> param = this.assemMapBuyParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }

        // Each row on the page costs one more lookup, so a page of 20 rows makes 20
        // getSendgoodsGoodsByUser calls. If a lookup finds nothing, that row keeps the price the
        // query returned.
        SupQueryResult<SgSendgoodsGoodsDomain> queryResult = querySendGoodsPageCom(request, param);
        if (!EmptyUtil.isEmpty(queryResult) && ListUtil.isNotEmpty(queryResult.getList())) {
            for (SgSendgoodsGoodsDomain sgSendgoodsGoodsDomain : queryResult.getList()) {
                // The double-brace map is an anonymous HashMap subclass filled in its initializer.
                // It captures the loop variable, which is effectively final within each iteration.
                // The fixed filters are contractGoodsGtype "0" and dataState 9.
                SgSendgoodsGoodsDomain goodsDomain = getSendgoodsGoodsByUser(new HashMap<String, Object>() {
                    {
                        put("goodsNo", sgSendgoodsGoodsDomain.getGoodsNo());
                        put("memberBcode", sgSendgoodsGoodsDomain.getMemberBcode());
                        put("tenantCode", sgSendgoodsGoodsDomain.getTenantCode());
                        put("contractGoodsGtype", "0");
                        put("dataState", 9);
                    }
                });
                if (null != goodsDomain) {
                    // Only the contract goods price is copied from the match; no other field of
                    // the row is changed.
                    sgSendgoodsGoodsDomain.setContractGoodsPrice(goodsDomain.getContractGoodsPrice());
                }
            }
        }
        return queryResult;

    }

    @RequestMapping(value = "queryCoOrderGoodsPageForBuy.json", name = "买家查询历史订单可理赔商品分页列表")
    @ResponseBody
    public SupQueryResult<CoCorderGoodsDomain> queryCoOrderGoodsPageForBuy(HttpServletRequest request) {
        Map<String, Object> param = this.assemMapBuyParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
            // Asks the query to sort ascending by the GMT_CREATE column of the table with alias
            // s2.
            param.put("orderStr", "s2.GMT_CREATE ASC");
        }

        SupQueryResult<CoCorderGoodsDomain> queryResult = queryCoOrderGoodsPage(request, param);
        if (!EmptyUtil.isEmpty(queryResult) && ListUtil.isNotEmpty(queryResult.getList())) {
            for (CoCorderGoodsDomain coCorderGoodsDomain : queryResult.getList()) {
                // Same per-row lookup as in querySendGoodsPageForBuy, with the same fixed
                // contractGoodsGtype and dataState filters.
                SgSendgoodsGoodsDomain goodsDomain = getSendgoodsGoodsByUser(new HashMap<String, Object>() {
                    {
                        put("goodsNo", coCorderGoodsDomain.getGoodsNo());
                        put("memberBcode", coCorderGoodsDomain.getMemberBcode());
                        put("tenantCode", coCorderGoodsDomain.getTenantCode());
                        put("contractGoodsGtype", "0");
                        put("dataState", 9);
                    }
                });
                if (null != goodsDomain) {
                    coCorderGoodsDomain.setContractGoodsPrice(goodsDomain.getContractGoodsPrice());
                } else {
                    // Fallback when no contract goods match: fetch one order-goods row (page 1,
                    // rows 1) for the same goods, member and tenant, sorted by GMT_CREATE
                    // ascending, and take its price. This map is built from scratch, so the
                    // request's own filters do not apply to it.
                    SupQueryResult<CoCorderGoodsDomain> queryResult2 = queryCoOrderGoodsPage(request, new HashMap<String, Object>() {
                        {
                            put("goodsNo", coCorderGoodsDomain.getGoodsNo());
                            put("memberBcode", coCorderGoodsDomain.getMemberBcode());
                            put("tenantCode", coCorderGoodsDomain.getTenantCode());
                            put("orderStr", "s2.GMT_CREATE ASC");
                            put("order", true);
                            put("rows", 1);
                            put("page", 1);
                        }
                    });
                    // If the fallback also returns no rows, the row's price stays as the first
                    // query returned it.
                    if (!EmptyUtil.isEmpty(queryResult2) && ListUtil.isNotEmpty(queryResult2.getList())) {
                        coCorderGoodsDomain.setContractGoodsPrice(queryResult2.getList().get(0).getContractGoodsPrice());
                    }
                }

            }
        }
        return queryResult;
    }

    /**
     * 退单excel导出
     *
     * @return
     */
    @RequestMapping(value = "refundExcel.json", name = "退单导出")
    @ResponseBody
    public HtmlJsonReBean refundExcel(HttpServletRequest request) {
        Map<String, Object> param = this.assemMapParam(request);
        String fileName = "refundList";
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
            // An empty or missing excelTemplate defaults to "retailerOut". This only happens when
            // param is not null.
            if (EmptyUtil.isEmpty(param.get("excelTemplate"))) {
                param.put("excelTemplate", "retailerOut");
            }
        }
        UserSession userSession = getUserSession(request);

        // The session is checked only after the parameters are built. A missing session is
        // answered with a bean carrying the not-logged-in message.
        if (null == userSession)
            return new HtmlJsonReBean("未登录");
        // Passes the parameters, the file name "refundList" and the service code to
        // exportExcelAsy, then returns an empty bean that holds no file record. No memberBcode is
        // added here.
        exportExcelAsy(param, request, fileName, "oc.refund.queryRefundReDomainPage");
        return new HtmlJsonReBean();
    }

}
