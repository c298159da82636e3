/*
 * Runs the paged query crp.recharge.queryPcCrpRechargePage and rebinds each row to
 * CrpRechargeReDomain.
 */
package cn.com.qj.bff.service.crp;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.crp.CrpRechargeReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 授信服务
 */
@Service
public class CrpRechargeService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public SupQueryResult<CrpRechargeReDomain> queryPcCrpRechargePage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.recharge.queryPcCrpRechargePage");
        postParamMap.putParamToJson("map", map);
        // The reply must be a paged result: senBySupQuery binds it as SupQueryResult, then rebinds
        // its list, and lets HTTP status errors propagate.
        return htmlIBaseService.senBySupQuery(postParamMap, CrpRechargeReDomain.class);
    }
}
