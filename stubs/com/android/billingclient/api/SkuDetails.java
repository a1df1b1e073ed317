// Stand-in for Play's billing client: see BillingClient. The stand-in has no store details.
package com.android.billingclient.api;

/**
 * Empty here, unlike Play's SkuDetails, which carries each product's details such as its price.
 */
public class SkuDetails {
}
