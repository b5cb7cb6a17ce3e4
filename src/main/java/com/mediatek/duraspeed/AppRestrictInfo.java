/*
 * Mutable record of one restriction-history entry that keeps package name, count, time and reason
 * as strings exactly as given, with no parsing or validation.
 */
package com.mediatek.duraspeed;

public class AppRestrictInfo {

    private String mPkgName;
    private String mCount;
    private String mTime;
    private String mReason;

    /**
     * RestrictHistoryFragment fills these from the four fields of one split restrict-list string,
     * in this same order.
     */
    public AppRestrictInfo(String pkgName, String count, String time, String reason) {
        setPkgName(pkgName);
        setCount(count);
        setTime(time);
        setReason(reason);
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        mCount = count;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }
}
