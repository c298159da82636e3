/*
 * Posts order calls to the router. Saving an order or a batch of order lines returns an
 * HtmlJsonReBean, while the line query returns a page of OcContractGoodsReDomain.
 */
package cn.com.qj.bff.service.oc;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.oc.OcContractDomain;
import cn.com.qj.bff.domain.oc.OcContractGoodsDomain;
import cn.com.qj.bff.domain.oc.OcContractGoodsReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 订单服务
 */
@Service
public class OcContractService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public HtmlJsonReBean saveContract(OcContractDomain ocContractDomain) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.contract.saveContract");
        // The order is one parameter, so its goodsList and ocContractSettlList go in the same
        // request as the header fields.
        postParamMap.putParamToJson("ocContractDomain", ocContractDomain);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public HtmlJsonReBean saveContractGoodsBatch(List<OcContractGoodsDomain> ocContractGoodsDomainList) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.contract.saveContractGoodsBatch");
        // A whole batch of lines is one request and gets one HtmlJsonReBean back; HTTP error
        // statuses become an error bean.
        postParamMap.putParamToJson("ocContractGoodsDomainList", ocContractGoodsDomainList);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public SupQueryResult<OcContractGoodsReDomain> queryContractGoodsPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.contract.queryContractGoodsPage");
        postParamMap.putParamToJson("map", map);
        // Reached from RefundClsCommon.queryContractGoodsPageCom; HTTP error statuses propagate.
        return htmlIBaseService.senBySupQuery(postParamMap, OcContractGoodsReDomain.class);
    }
}
