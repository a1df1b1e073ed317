/*
 * Plain holder for one watch's name, id, ownership flags and purchase details; the constructor
 * sets only the name, id and both flags, leaving the strings it skips null.
 */
package com.norroren.analog.dataaccess;

public class WatchInfo {
    public int watchId;
    public boolean isPurchased;
    public String purchaseTxnId;
    public String purchaseDate;
    public boolean isDefault;
    public String watchName;
    public String WatchDescription;

    public WatchInfo(String watchName,int watchId,boolean isDefault,boolean isPurchased)
    {
        this.watchName = watchName;
        this.watchId = watchId;
        this.isDefault = isDefault;
        this.isPurchased = isPurchased;
    }

}
