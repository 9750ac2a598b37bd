package com.thl.ad.wdbo.bean;

/**
 * The CMS's Schedule reply: the scheduled layout's file.
 */
public class Schedule {
    /**
     * Null when the reply carries no layout element.
     */
    public LayoutBean layout;

    public static class LayoutBean {
        public String file;
    }
}
