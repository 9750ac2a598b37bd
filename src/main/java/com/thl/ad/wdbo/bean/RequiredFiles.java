package com.thl.ad.wdbo.bean;

import java.util.List;

/**
 * The CMS's RequiredFiles reply: one FileBean for each file element.
 */
public class RequiredFiles {
    public List<FileBean> file;

    public static class FileBean {
        public String type;
        public String id;
        /**
         * Size and md5 stay text as sent, so convert them before comparing with a file's length or
         * digest.
         */
        public String size;
        public String md5;
        public String path;
        public String layoutid;
        public String regionid;
        public String mediaid;
    }
}
