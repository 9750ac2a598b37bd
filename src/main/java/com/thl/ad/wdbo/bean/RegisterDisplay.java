package com.thl.ad.wdbo.bean;

/**
 * The CMS's RegisterDisplay reply: the display element's status and message attributes, and the
 * displayName child whose text is under "content".
 */
public class RegisterDisplay {
    public String status;
    public String message;
    public DisplayNameBean displayName;

    public static class DisplayNameBean {
        /**
         * Text of the displayName element; null when the reply omits it.
         */
        public String content;
    }
}
