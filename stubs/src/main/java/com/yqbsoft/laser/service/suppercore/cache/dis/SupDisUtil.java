// Stand-in for the laser framework's settings cache: reads "name.key" from laser-dis.properties on the class path.
package com.yqbsoft.laser.service.suppercore.cache.dis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SupDisUtil {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = SupDisUtil.class.getResourceAsStream("/laser-dis.properties")) {
            if (null != in) {
                SETTINGS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getMap(String name, String key) {
        return SETTINGS.getProperty(name + "." + key);
    }
}
