package com.thl.ad.wdbo.bean;

import java.util.List;

/**
 * A layout file: its region's media, each with a duration in seconds and options.uri, the file
 * name under the storage folder.
 */
public class Layout1 {
    public RegionBean region;

    public RegionBean getRegion() {
        return region;
    }

    public static class RegionBean {
        /**
         * Null, not an empty list, when the layout lists no media, because fastjson leaves absent
         * fields null.
         */
        public List<MediaBean> media;

        public static class MediaBean {
            public String duration;
            public OptionsBean options;

            public static class OptionsBean {
                public String uri;
            }
        }
    }
}
