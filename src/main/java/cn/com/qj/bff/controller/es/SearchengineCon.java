/*
 * Exposes a product search endpoint that takes every request parameter as a map, adds the tenant
 * code and passes the map to SearchengineService.find. The service result is returned as the
 * response body.
 */
package cn.com.qj.bff.controller.es;

import cn.com.qj.bff.service.es.SearchengineService;
import cn.com.qj.bff.springmvc.SpringmvnNewController;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 商品搜索
 */
@Controller
@RequestMapping(value = "/web/es/searchengine", name = "商品搜索")
public class SearchengineCon extends SpringmvnNewController {

    @Autowired
    private SearchengineService searchengineService;

    @Override
    protected String getContext() {
        return "searchengine";
    }

    /**
     * 租户下按 searchParam（searchType、channelCodeStr）搜索商品
     */
    @RequestMapping(value = "find.json", name = "商品搜索")
    @ResponseBody
    public SupQueryResult<?> find(HttpServletRequest request, @RequestParam Map<String, Object> param) {
        // The tenant code from the request replaces any tenantCode the client sent, so each search
        // is scoped by the server-side value.
        param.put("tenantCode", getTenantCode(request));
        return searchengineService.find(param);
    }
}
