// Stand-in for the laser tool library's Base64 codec.
package com.yqbsoft.laser.service.tool.codec;

public class Base64 {

    public static byte[] encodeBase64(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }
}
