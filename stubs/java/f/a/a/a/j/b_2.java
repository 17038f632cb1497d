/* Stand-in for MaterialShowcaseView's view target (not served). */
package f.a.a.a.j;

import android.view.View;

public class b_2 {
    public final View view;

    public b_2(View view) {
        this.view = view;
    }
}
