/* Stand-in for the Facebook Audience Network SDK (not served): a test ad loads at once with no network and shows a plain placeholder. */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50(50);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText("Test ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setTextColor(attributes.titleTextColor);
        int height = (int) (type.heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
