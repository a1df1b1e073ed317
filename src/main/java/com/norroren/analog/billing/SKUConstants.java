/*
 * Holds the in-app product IDs and testing flags shared by the billing code and the watch list.
 * BillingManager switches on the per-watch and bundle IDs to choose purchase toasts, and the
 * adapter compares against WATCH_ALL to tell the bundle dialog apart.
 */
package com.norroren.analog.billing;

/**
 * Product IDs and flags for in-app purchases.
 */
public class SKUConstants {

    public static final boolean DB_TESTING = false;

    public static final String TEST_ID = "android.test.purchased";

    /**
     * Copied into BillingManager.TEST when that class loads.
     */
    public static final boolean PURCHASE_ID_TEST = false;
    public static final String WATCH_ONE = "com.norroren.analog.watch1";
    public static final String WATCH_TWO = "com.norroren.analog.watch2";
    public static final String WATCH_THREE = "com.norroren.analog.watch3";
    public static final String WATCH_FOUR = "com.norroren.analog.watch4";
    public static final String WATCH_FIVE = "com.norroren.analog.watch5";
    public static final String WATCH_SIX = "com.norroren.analog.watch6";
    public static final String WATCH_SEVEN = "com.norroren.analog.watch7";
    public static final String WATCH_EIGHT = "com.norroren.analog.watch8";
    public static final String WATCH_NINE = "com.norroren.analog.watch9";
    public static final String WATCH_TEN = "com.norroren.analog.watch10";
    /**
     * The bundle product ID, matched case-insensitively by the adapter and exactly by the switch
     * in BillingManager.
     */
    public static final String WATCH_ALL = "com.norroren.analog.all";

}
