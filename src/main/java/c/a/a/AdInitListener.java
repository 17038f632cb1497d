package c.a.a;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Ad SDK initialization callback; the result needs no action.
 */
public class AdInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
    }
}
