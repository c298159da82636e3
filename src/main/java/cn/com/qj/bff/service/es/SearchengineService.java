/*
 * Forwards a search filter map to es.searchengine.find and returns a page whose rows are rebound
 * to RsSkuReDomain.
 */
package cn.com.qj.bff.service.es;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.rs.RsSkuReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 商品搜索服务
 */
@Service
public class SearchengineService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public SupQueryResult<RsSkuReDomain> find(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("es.searchengine.find");
        // All filters go under the single key map.
        postParamMap.putParamToJson("map", map);
        // An HTTP error status is not caught and reaches the caller as HttpStatusCodeException.
        return htmlIBaseService.senBySupQuery(postParamMap, RsSkuReDomain.class);
    }
}
