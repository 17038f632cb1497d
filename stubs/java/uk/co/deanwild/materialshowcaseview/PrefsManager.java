/* Stand-in for MaterialShowcaseView's preferences (not served): whether a showcase id was shown. */
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private final SharedPreferences prefs;
    private final String id;

    public PrefsManager(Context context, String showcaseId) {
        prefs = context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        id = showcaseId;
    }

    /** Has been shown. */
    public boolean hasFired() {
        return prefs.getBoolean("status_" + id, false);
    }

    /** Records it as shown. */
    public void setFired() {
        prefs.edit().putBoolean("status_" + id, true).apply();
    }
}
