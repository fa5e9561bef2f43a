// Stand-in for the Facebook Audience Network SDK's AdError: the error a load reports.
package com.facebook.ads;

public class AdError {

    /** No ad to show. */
    public static final AdError NO_FILL = new AdError();
}
