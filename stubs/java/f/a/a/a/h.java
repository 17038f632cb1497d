/* Stand-in for MaterialShowcaseView's preferences (not served): whether a showcase id was shown. */
package f.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class h {
    private final SharedPreferences prefs;
    private final String id;

    public h(Context context, String showcaseId) {
        prefs = context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        id = showcaseId;
    }

    /** Has been shown. */
    public boolean a() {
        return prefs.getBoolean("status_" + id, false);
    }

    /** Records it as shown. */
    public void b() {
        prefs.edit().putBoolean("status_" + id, true).apply();
    }
}
