/*
 * Declares only the callback that receives a crash's collected details as a concurrent key-value
 * map.
 */
package com.thl.ad.wdbo.utils;

import java.util.concurrent.ConcurrentHashMap;

public class CrashHandler {

    public interface CrashUploader {
        void uploadCrashMessage(ConcurrentHashMap<String, Object> crashMessageMap);
    }
}
