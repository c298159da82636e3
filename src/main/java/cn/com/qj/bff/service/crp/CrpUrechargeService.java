/*
 * Wraps the credit-quota api codes on the router. Reads go through senReObject or senBySupQuery
 * and throw on an HTTP error status. Writes go through sendMesReBean and come back as an error
 * HtmlJsonReBean instead. Each method names its api code, adds parameters and makes one call.
 */
package cn.com.qj.bff.service.crp;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.crp.CrpUrechargeDomain;
import cn.com.qj.bff.domain.crp.CrpUrechargeReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户信用额度服务
 */
@Service
public class CrpUrechargeService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public CrpUrechargeReDomain getCrpUrecharge(Integer rechargeId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.getCrpUrecharge");
        postParamMap.putParam("rechargeId", rechargeId);
        // senReObject binds to CrpUrechargeReDomain already, so the cast only narrows the Object
        // return type.
        return (CrpUrechargeReDomain) htmlIBaseService.senReObject(postParamMap, CrpUrechargeReDomain.class);
    }

    public HtmlJsonReBean updateCrpUrecharge(CrpUrechargeDomain crpUrechargeDomain) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.updateCrpUrecharge");
        // The whole domain goes under the single key crpUrechargeDomain.
        postParamMap.putParamToJson("crpUrechargeDomain", crpUrechargeDomain);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public HtmlJsonReBean deleteCrpUrecharge(Integer rechargeId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.deleteCrpUrecharge");
        // The reply is wrapped as SUCCESS whenever no HTTP error status occurs, whatever the body
        // reports.
        postParamMap.putParam("rechargeId", rechargeId);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public SupQueryResult<CrpUrechargeReDomain> queryCrpUrechargePage(Map<String, Object> map) {
        // The api code ends in PageList and has a capital U, so it cannot be derived from the
        // method name.
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.queryCrpURechargePageList");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.senBySupQuery(postParamMap, CrpUrechargeReDomain.class);
    }

    public HtmlJsonReBean updateCrpUrechargeState(Integer rechargeId, Integer dataState, Integer oldDataState,
            Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.updateCrpUrechargeState");
        // Target and prior state go as separate parameters beside the map; a null one, if stored
        // as null, is dropped by sendMesReJson rather than sent empty.
        postParamMap.putParam("rechargeId", rechargeId);
        postParamMap.putParam("dataState", dataState);
        postParamMap.putParam("oldDataState", oldDataState);
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public HtmlJsonReBean changeAvailableQuota(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.changeAvailableQuota");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public CrpUrechargeReDomain getCrpUrechargeByUserInfoCode(String tenantCode, String userinfoCode) {
        // Looks up by tenant and user code together, both sent as plain parameters.
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.getCrpUrechargeByUserInfoCode");
        postParamMap.putParam("tenantCode", tenantCode);
        postParamMap.putParam("userinfoCode", userinfoCode);
        return (CrpUrechargeReDomain) htmlIBaseService.senReObject(postParamMap, CrpUrechargeReDomain.class);
    }

    /**
     * Returns one CrpUrechargeReDomain, not a page, although it takes a filter map.
     */
    public CrpUrechargeReDomain queryCrpURechargeMoney(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("crp.send.queryCrpURechargeMoney");
        postParamMap.putParamToJson("map", map);
        return (CrpUrechargeReDomain) htmlIBaseService.senReObject(postParamMap, CrpUrechargeReDomain.class);
    }
}
