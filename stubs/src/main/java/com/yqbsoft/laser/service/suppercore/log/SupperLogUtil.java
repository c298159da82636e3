// Stand-in for the laser framework's logger: prints the code and the message through slf4j.
package com.yqbsoft.laser.service.suppercore.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupperLogUtil {

    private final Logger logger;

    public SupperLogUtil(Class<?> clazz) {
        this.logger = LoggerFactory.getLogger(clazz);
    }

    public void error(String code, Object msg) {
        logger.error("{} {}", code, msg);
    }

    public void error(String code, Object msg, Throwable e) {
        logger.error(code + " " + msg, e);
    }

    public void info(String code, Object msg) {
        logger.info("{} {}", code, msg);
    }
}
