/*
 * Forwards shopping-cart and cart-goods operations to a remote service. Each method builds a
 * PostParamMap named by an "oc.shopping.*" API code, adds its arguments and sends it through the
 * injected HtmlIBaseService. Domain objects and query maps go in as JSON through putParamToJson,
 * while ids and states go in as plain parameters. Writes return an HtmlJsonReBean, single lookups
 * return a typed ReDomain, and page queries return a SupQueryResult. The class keeps no state
 * besides the injected service.
 */
package cn.com.qj.bff.service.oc;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.oc.OcShoppingDomain;
import cn.com.qj.bff.domain.oc.OcShoppingGoodsDomain;
import cn.com.qj.bff.domain.oc.OcShoppingGoodsReDomain;
import cn.com.qj.bff.domain.oc.OcShoppingReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 购物车服务
 */
@Service
public class OcShoppingService {

    /**
     * Shared remote-call gateway; every method here sends through it and adds no handling of its
     * own.
     */
    @Autowired
    private HtmlIBaseService htmlIBaseService;

    /**
     * The whole domain object is serialized as JSON under "ocShoppingDomain", so the parameter key
     * must match what the remote side reads.
     */
    public HtmlJsonReBean saveShopping(OcShoppingDomain ocShoppingDomain) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.saveShopping");
        postParamMap.putParamToJson("ocShoppingDomain", ocShoppingDomain);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    /**
     * senReObject maps the reply onto the requested class; the cast relies on that class being
     * OcShoppingReDomain.
     */
    public OcShoppingReDomain getShopping(String shoppingId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.getShopping");
        postParamMap.putParam("shoppingId", shoppingId);
        return (OcShoppingReDomain) htmlIBaseService.senReObject(postParamMap, OcShoppingReDomain.class);
    }

    public HtmlJsonReBean updateShopping(OcShoppingDomain ocShoppingDomain) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.updateShopping");
        postParamMap.putParamToJson("ocShoppingDomain", ocShoppingDomain);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public HtmlJsonReBean deleteShopping(String shoppingId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.deleteShopping");
        postParamMap.putParam("shoppingId", shoppingId);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    /**
     * Passes both the new and the expected current state, so the remote side can make the change
     * conditional on oldDataState.
     */
    public HtmlJsonReBean updateShoppingState(String shoppingId, Integer dataState, Integer oldDataState) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.updateShoppingState");
        postParamMap.putParam("shoppingId", shoppingId);
        postParamMap.putParam("dataState", dataState);
        postParamMap.putParam("oldDataState", oldDataState);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    /**
     * The filter map travels as one JSON value under "map", and the reply is bound to a page of
     * OcShoppingReDomain.
     */
    public SupQueryResult<OcShoppingReDomain> queryShoppingPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.queryShoppingPage");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.senBySupQuery(postParamMap, OcShoppingReDomain.class);
    }

    /**
     * Cart-goods operations follow the same pattern as the cart ones but use the ShoppingGoods
     * domains and a "shoppingGoodsId" key.
     */
    public HtmlJsonReBean saveShoppingGoods(OcShoppingGoodsDomain ocShoppingGoodsDomain) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.saveShoppingGoods");
        postParamMap.putParamToJson("ocShoppingGoodsDomain", ocShoppingGoodsDomain);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public OcShoppingGoodsReDomain getShoppingGoods(String shoppingGoodsId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.getShoppingGoods");
        postParamMap.putParam("shoppingGoodsId", shoppingGoodsId);
        return (OcShoppingGoodsReDomain) htmlIBaseService.senReObject(postParamMap, OcShoppingGoodsReDomain.class);
    }

    public HtmlJsonReBean updateShoppingGoods(OcShoppingGoodsDomain ocShoppingGoodsDomain) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.updateShoppingGoods");
        postParamMap.putParamToJson("ocShoppingGoodsDomain", ocShoppingGoodsDomain);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    public HtmlJsonReBean deleteShoppingGoods(String shoppingGoodsId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.deleteShoppingGoods");
        postParamMap.putParam("shoppingGoodsId", shoppingGoodsId);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    /**
     * Same conditional state change as updateShoppingState, keyed by the cart-goods id.
     */
    public HtmlJsonReBean updateShoppingGoodsState(String shoppingGoodsId, Integer dataState, Integer oldDataState) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.updateShoppingGoodsState");
        postParamMap.putParam("shoppingGoodsId", shoppingGoodsId);
        postParamMap.putParam("dataState", dataState);
        postParamMap.putParam("oldDataState", oldDataState);
        return htmlIBaseService.sendMesReBean(postParamMap);
    }

    /**
     * Page query over cart goods; its filter keys go as one JSON map, as in queryShoppingPage.
     */
    public SupQueryResult<OcShoppingGoodsReDomain> queryShoppingGoodsPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("oc.shopping.queryShoppingGoodsPage");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.senBySupQuery(postParamMap, OcShoppingGoodsReDomain.class);
    }
}
