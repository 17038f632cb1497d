/* Stand-in for MaterialShowcaseView's view target (not served). */
package uk.co.deanwild.materialshowcaseview.target;

import android.view.View;

public class ViewTarget {
    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }
}
