/*
 * Pages old-order goods by posting a filter map under api code co.corder.queryCorderGoodsPage and
 * rebinding the rows to CoCorderGoodsDomain.
 */
package cn.com.qj.bff.service.co;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.co.CoCorderGoodsDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 历史订单服务
 */
@Service
public class CoCorderService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    public SupQueryResult<CoCorderGoodsDomain> queryCorderGoodsPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("co.corder.queryCorderGoodsPage");
        postParamMap.putParamToJson("map", map);
        // Errors are not caught here: senBySupQuery lets an HTTP status failure propagate to the
        // caller.
        return htmlIBaseService.senBySupQuery(postParamMap, CoCorderGoodsDomain.class);
    }
}
