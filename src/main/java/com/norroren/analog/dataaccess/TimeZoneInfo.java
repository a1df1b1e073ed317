/*
 * Pairs a display title with a time zone id so the search dialog library, through Searchable, can
 * show each zone by its title while callers read the id back with getTZInfo.
 */
package com.norroren.analog.dataaccess;

import ir.mirrajabi.searchdialog.core.Searchable;

public class TimeZoneInfo implements Searchable
{
    private String mTitle;
    private String mTzInfo;

    /**
     * title is what the dialog lists; tzInfo is the zone's id.
     */
    public TimeZoneInfo(String title,String tzInfo) {
        this.mTitle = title;
        this.mTzInfo = tzInfo;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns this so a title change can be chained onto construction.
     */
    public TimeZoneInfo setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getTZInfo() {
        return mTzInfo;
    }
}
