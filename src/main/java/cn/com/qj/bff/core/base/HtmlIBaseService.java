/*
 * Every call funnels through sendMesReJson, which posts apiCode plus each non-null parameter as a
 * form to routerUrl and returns the body. The other three methods bind that body to a class, a
 * paged result or a result envelope. Only sendMesReBean turns an HTTP error status into a returned
 * error; the others let HttpStatusCodeException reach the caller.
 */
package cn.com.qj.bff.core.base;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;

import com.yqbsoft.laser.service.suppercore.log.SupperLogUtil;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * 调用后台服务：apiCode 与参数以表单提交到 laser.router.url，读取返回的 json
 */
@Service
public class HtmlIBaseService {

    private static final String CODE = "core.HtmlIBaseService";

    private final SupperLogUtil logger = new SupperLogUtil(HtmlIBaseService.class);

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${laser.router.url}")
    private String routerUrl;

    /**
     * 调用服务，返回 json 原文（导出用）
     */
    public String sendMesReJson(PostParamMap<String, Object> postParamMap) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // apiCode is added first; a parameter also named apiCode would be appended as a second
        // value, not replace it.
        form.add("apiCode", postParamMap.getApiCode());
        for (Map.Entry<String, Object> entry : postParamMap.entrySet()) {
            Object value = entry.getValue();
            if (null != value) {
                // Strings go as they are and anything else as JSON text; null values are left out
                // rather than sent empty.
                form.add(entry.getKey(), value instanceof String ? (String) value : JsonUtil.buildNormalBinder().toJson(value));
            }
        }
        return restTemplate.postForObject(routerUrl, form, String.class);
    }

    public Object senReObject(PostParamMap<String, Object> postParamMap, Class<?> clazz) {
        return JsonUtil.buildNormalBinder().getJsonToObject(sendMesReJson(postParamMap), clazz);
    }

    @SuppressWarnings("unchecked")
    public <T> SupQueryResult<T> senBySupQuery(PostParamMap<String, Object> postParamMap, Class<T> clazz) {
        JsonUtil binder = JsonUtil.buildNormalBinder();
        // SupQueryResult.class carries no element type, so the list is first bound generically,
        // then written back to JSON and rebound as clazz.
        SupQueryResult<T> supQueryResult = binder.getJsonToObject(sendMesReJson(postParamMap), SupQueryResult.class);
        supQueryResult.setList(binder.getJsonToList(binder.toJson(supQueryResult.getList()), clazz));
        return supQueryResult;
    }

    public HtmlJsonReBean sendMesReBean(PostParamMap<String, Object> postParamMap) {
        try {
            // Any successful HTTP response becomes SUCCESS with the parsed body as dataObj,
            // whatever the body says.
            return new HtmlJsonReBean(JsonUtil.buildNormalBinder().getJsonToObject(sendMesReJson(postParamMap), Object.class));
        } catch (HttpStatusCodeException e) {
            logger.error(CODE + ".sendMesReBean", postParamMap.getApiCode() + " " + e.getStatusCode());
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, e.getResponseBodyAsString(StandardCharsets.UTF_8));
        }
    }
}
