/*
 * Looks up SKUs through the remote "rs.sku.*" API via the injected HtmlIBaseService. It offers one
 * lookup by id and one by a JSON-encoded filter map, and binds each reply onto RsSkuReDomain.
 */
package cn.com.qj.bff.service.rs;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.rs.RsSkuReDomain;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SKU 服务
 */
@Service
public class RsSkuService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    /**
     * The id is sent as a plain parameter, not JSON, and the reply is bound to RsSkuReDomain.
     */
    public RsSkuReDomain getSku(Integer skuId) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("rs.sku.getSku");
        postParamMap.putParam("skuId", skuId);
        return (RsSkuReDomain) htmlIBaseService.senReObject(postParamMap, RsSkuReDomain.class);
    }

    /**
     * 符合条件的第一个 SKU
     */
    public RsSkuReDomain getSkuByParam(Map<String, Object> map) {
        // The filter map is sent whole as JSON under "map".
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("rs.sku.getSkuByParam");
        postParamMap.putParamToJson("map", map);
        return (RsSkuReDomain) htmlIBaseService.senReObject(postParamMap, RsSkuReDomain.class);
    }
}
