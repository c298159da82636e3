/*
 * Pages recharge records through the router under cp.recharge.queryRechargePage, rebinding rows to
 * CpRechargeReDomain.
 */
package cn.com.qj.bff.service.cp;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.cp.CpRechargeReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付服务
 */
@Service
public class CpRechargeService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public SupQueryResult<CpRechargeReDomain> queryRechargePage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("cp.recharge.queryRechargePage");
        // The whole filter map travels as one parameter named map, not as separate form fields.
        postParamMap.putParamToJson("map", map);
        // HTTP status errors propagate, since senBySupQuery does not catch them.
        return htmlIBaseService.senBySupQuery(postParamMap, CpRechargeReDomain.class);
    }
}
