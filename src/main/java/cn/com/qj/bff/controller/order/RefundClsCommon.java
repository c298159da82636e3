/*
 * Base for refund controllers. saveRefund checks the session and binds the JSON body to
 * OcRefundDomain. It then overwrites the member code, refund type and tenant on the server side
 * and forwards the domain to OcRefundService. The other methods hand a filter map straight to the
 * contract, send-goods and old-order services and return their paged results, ignoring the request
 * argument. The logger, getUserSession and getTenantCode come from SpringmvnNewController.
 */
package cn.com.qj.bff.controller.order;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.co.CoCorderGoodsDomain;
import cn.com.qj.bff.domain.oc.OcContractGoodsReDomain;
import cn.com.qj.bff.domain.oc.OcRefundDomain;
import cn.com.qj.bff.domain.sg.SgSendgoodsGoodsDomain;
import cn.com.qj.bff.service.co.CoCorderService;
import cn.com.qj.bff.service.oc.OcContractService;
import cn.com.qj.bff.service.oc.OcRefundService;
import cn.com.qj.bff.service.sg.SgSendgoodsService;
import cn.com.qj.bff.springmvc.SpringmvnNewController;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 理赔退款的公共服务
 */
public abstract class RefundClsCommon extends SpringmvnNewController {

    /**
     * Prefix for log keys, giving entries such as oc.RefundClsCommon.saveRefund.
     */
    private static final String CODE = "oc.RefundClsCommon";

    /**
     * Protected, unlike the other services, so subclasses can call the refund service directly.
     */
    @Autowired
    protected OcRefundService ocRefundService;

    @Autowired
    private OcContractService ocContractService;

    @Autowired
    private SgSendgoodsService sgSendgoodsService;

    @Autowired
    private CoCorderService coCorderService;

    /**
     * 登录的买家提交退款服务
     *
     * @param params OcRefundDomain 的 json
     */
    protected HtmlJsonReBean saveRefund(HttpServletRequest request, String params, String refundType) {
        UserSession userSession = getUserSession(request);
        // The session is checked before parsing, so a request without a login never binds params;
        // the one-String constructor marks the result as an error.
        if (null == userSession) {
            logger.error(CODE + ".saveRefund", "userSession is null");
            return new HtmlJsonReBean("未登录");
        }
        OcRefundDomain ocRefundDomain = JsonUtil.buildNormalBinder().getJsonToObject(params, OcRefundDomain.class);
        // A null result from the binder yields ERRORCODE with a parameter error message.
        if (null == ocRefundDomain) {
            logger.error(CODE + ".saveRefund", "params is error " + params);
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数错误");
        }
        // Whatever memberBcode the client sent is replaced by the session's userPcode.
        ocRefundDomain.setMemberBcode(userSession.getUserPcode());
        ocRefundDomain.setRefundType(refundType);
        ocRefundDomain.setTenantCode(getTenantCode(request));
        return ocRefundService.saveRefund(ocRefundDomain);
    }

    protected SupQueryResult<OcContractGoodsReDomain> queryContractGoodsPageCom(HttpServletRequest request,
            Map<String, Object> param) {
        return ocContractService.queryContractGoodsPage(param);
    }

    protected SupQueryResult<SgSendgoodsGoodsDomain> querySendGoodsPageCom(HttpServletRequest request,
            Map<String, Object> param) {
        return sgSendgoodsService.querySendgoodsGoodsPage(param);
    }

    protected SgSendgoodsGoodsDomain getSendgoodsGoodsByUser(Map<String, Object> param) {
        return sgSendgoodsService.getSendgoodsGoodsByUser(param);
    }

    protected SupQueryResult<CoCorderGoodsDomain> queryCoOrderGoodsPage(HttpServletRequest request,
            Map<String, Object> param) {
        return coCorderService.queryCorderGoodsPage(param);
    }
}
