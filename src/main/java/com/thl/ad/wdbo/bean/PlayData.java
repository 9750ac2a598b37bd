/*
 * A screensaver entry stored in a table through LitePal, with a type, a URL and a duration. The
 * static helpers read or wipe the whole table at once.
 */
package com.thl.ad.wdbo.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * A screensaver item: type 0 a local file, 1 a link; time in seconds, -1 plays forever.
 */
public class PlayData extends LitePalSupport {
    private int type;
    private String url;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Loads every stored PlayData row as a new object.
     */
    public static List<PlayData> findAll() {
        return LitePal.findAll(PlayData.class);
    }

    /**
     * Removes all PlayData rows, so saving a new list afterwards replaces the old one instead of
     * adding to it.
     */
    public static void del() {
        LitePal.deleteAll(PlayData.class);
    }
}
