/*
 * A HashMap of form parameters for one backend call, with the apiCode fixed at construction.
 * putParamToJson stores a value's JSON text under V, so V must be able to hold a String.
 */
package cn.com.qj.bff.common.send;

import java.util.HashMap;

import com.yqbsoft.laser.service.tool.util.JsonUtil;

/**
 * 调用后台服务的参数：apiCode 与表单参数
 */
public class PostParamMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final String apiCode;

    public PostParamMap(String apiCode) {
        this.apiCode = apiCode;
    }

    public String getApiCode() {
        return apiCode;
    }

    public void putParam(K key, V value) {
        put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void putParamToJson(K key, Object value) {
        put(key, (V) JsonUtil.buildNormalBinder().toJson(value));
    }
}
