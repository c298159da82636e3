/*
 * Sends credit-quota ledger calls to the router: a batch save that returns an HtmlJsonReBean, plus
 * a lookup by id and a paged query that are both bound to CrpUrechargelistReDomain.
 */
package cn.com.qj.bff.service.crp;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.crp.CrpUrechargelistDomain;
import cn.com.qj.bff.domain.crp.CrpUrechargelistReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户信用额度流水服务
 */
@Service
public class CrpUrechargelistService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public HtmlJsonReBean saveCrpUrechargelistBatch(List<CrpUrechargelistDomain> crpUrechargelistDomainList) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.saveCrpUrechargelistBatch");
        // The whole list goes as one parameter, so the batch is one request; an HTTP error status
        // comes back as an error bean, not an exception.
        postParamMap.putParamToJson("crpUrechargelistDomainList", crpUrechargelistDomainList);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public CrpUrechargelistReDomain getCrpUrechargelist(Integer urechargelistId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.getCrpUrechargelist");
        postParamMap.putParam("urechargelistId", urechargelistId);
        // The cast matches the class passed to senReObject; an HTTP error status propagates from
        // here.
        return (CrpUrechargelistReDomain) htmlIBaseService.senReObject(postParamMap, CrpUrechargelistReDomain.class);
    }

    public SupQueryResult<CrpUrechargelistReDomain> queryCrpUrechargelistPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.queryCrpUrechargelistPage");
        postParamMap.putParamToJson("map", map);
        // Rows are rebound to CrpUrechargelistReDomain after the page is parsed.
        return htmlIBaseService.senBySupQuery(postParamMap, CrpUrechargelistReDomain.class);
    }
}
