package com.norroren.analog.dataaccess;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * Searchable so time zones can be listed in the search dialog, which shows and matches getTitle().
 */
public class TimeZoneInfo implements Searchable
{
    private String mTitle;
    private String mTzInfo;

    /**
     * Plain holder for one watch; description and purchase fields stay null until set.
     */
    public TimeZoneInfo(String mTitle,String mTzInfo) {
        this.mTitle = mTitle;
        this.mTzInfo = mTzInfo;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public TimeZoneInfo setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public String getTZInfo() {
        return mTzInfo;
    }
}
