/* Stand-in for the Facebook Audience Network SDK (not served): a test ad loads at once with no network and shows a plain placeholder. */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
