/*
 * Sends refund calls to the router. Saving returns an HtmlJsonReBean and a lookup by id returns
 * one OcRefundReDomain. Two paged queries, plain and by goods, return OcRefundReDomain rows under
 * different api codes.
 */
package cn.com.qj.bff.service.oc;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.oc.OcRefundDomain;
import cn.com.qj.bff.domain.oc.OcRefundReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 退款服务
 */
@Service
public class OcRefundService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public HtmlJsonReBean saveRefund(OcRefundDomain ocRefundDomain) {
        // RefundClsCommon.saveRefund calls this after setting member, refund type and tenant on
        // the domain.
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.refund.saveRefund");
        postParamMap.putParamToJson("ocRefundDomain", ocRefundDomain);
        // An HTTP error status becomes an error bean whose msg is the response body.
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public OcRefundReDomain getRefund(Integer refundId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.refund.getRefund");
        postParamMap.putParam("refundId", refundId);
        // The cast matches the class bound by senReObject; an HTTP error status propagates.
        return (OcRefundReDomain) htmlIBaseService.senReObject(postParamMap, OcRefundReDomain.class);
    }

    public SupQueryResult<OcRefundReDomain> queryRefundReDomainPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.refund.queryRefundReDomainPage");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.senBySupQuery(postParamMap, OcRefundReDomain.class);
    }

    public SupQueryResult<OcRefundReDomain> queryRefundReDomainPageByGoods(Map<String, Object> map) {
        // Same filter key and row type as queryRefundReDomainPage; only the api code differs.
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.refund.queryRefundReDomainPageByGoods");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.senBySupQuery(postParamMap, OcRefundReDomain.class);
    }
}
