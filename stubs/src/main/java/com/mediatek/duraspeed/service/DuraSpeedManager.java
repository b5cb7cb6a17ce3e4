/*
 * Stand-in for the device's DuraSpeed system service, which is not rebuilt here. One instance per
 * process keeps the restrict list that the device records (a run or test adds entries to it) and
 * the app whitelist that it was last handed.
 */
package com.mediatek.duraspeed.service;

import java.util.ArrayList;
import java.util.List;

public class DuraSpeedManager {
    private static final DuraSpeedManager sInstance = new DuraSpeedManager();
    private final List<String> mRestrictList = new ArrayList<String>();
    private volatile List<String> mAppWhitelist;

    public static DuraSpeedManager getInstance() {
        return sInstance;
    }

    public List<String> getRestrictList() {
        return mRestrictList;
    }

    public void setAppWhitelist(List<String> whitelist) {
        mAppWhitelist = new ArrayList<String>(whitelist);
    }

    public List<String> getAppWhitelist() {
        return mAppWhitelist;
    }
}
