// Stand-in for the laser tool library's MapUtil.
package com.yqbsoft.laser.service.tool.util;

import java.util.Map;

public class MapUtil {

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }
}
