/*
 * Reads shipment-goods records from the remote "sg.sendgoods.*" API through the injected
 * HtmlIBaseService. Both methods send their filter map as JSON under "map". One returns a page of
 * SgSendgoodsGoodsDomain and the other a single record.
 */
package cn.com.qj.bff.service.sg;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.sg.SgSendgoodsGoodsDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发货服务
 */
@Service
public class SgSendgoodsService {

    @Autowired
    private HtmlIBaseService htmlIBaseService;

    /**
     * The reply is bound to SupQueryResult of SgSendgoodsGoodsDomain, so paging keys inside map
     * reach the remote side unchanged.
     */
    public SupQueryResult<SgSendgoodsGoodsDomain> querySendgoodsGoodsPage(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("sg.sendgoods.querySendgoodsGoodsPage");
        postParamMap.putParamToJson("map", map);
        return htmlIBaseService.senBySupQuery(postParamMap, SgSendgoodsGoodsDomain.class);
    }

    /**
     * Returns one record bound onto SgSendgoodsGoodsDomain; the filter map decides which user's
     * record is asked for.
     */
    public SgSendgoodsGoodsDomain getSendgoodsGoodsByUser(Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("sg.sendgoods.getSendgoodsGoodsByUser");
        postParamMap.putParamToJson("map", map);
        return (SgSendgoodsGoodsDomain) htmlIBaseService.senReObject(postParamMap, SgSendgoodsGoodsDomain.class);
    }
}
