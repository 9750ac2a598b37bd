/*
 * Parses JSON text into an instance of the given class using fastjson.
 */
package com.thl.ad.wdbo.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtil {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
