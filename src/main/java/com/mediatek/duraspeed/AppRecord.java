/*
 * Mutable holder pairing a package name with an integer status; the constructor passes both values
 * through the setters, which store them unchecked.
 */
package com.mediatek.duraspeed;

public class AppRecord {
    private String mPkgName;
    private int mStatus;

    public AppRecord(String pkgName, int status) {
        setPkgName(pkgName);
        setStatus(status);
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
