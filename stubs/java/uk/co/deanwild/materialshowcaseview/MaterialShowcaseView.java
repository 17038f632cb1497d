/* Stand-in for MaterialShowcaseView (not served for the support library), under the names the app
 * calls: a dimmed overlay over the activity with a text and a dismiss button beside the target. */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {
    /** content text */
    public TextView q;
    /** dismiss button */
    public TextView r;
    /** delay in ms before showing */
    public long F;
    /** show only once, per I */
    public boolean H;
    public f.a.a.a.h I;
    public f.a.a.a.j.b_2 target;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        q = new TextView(activity);
        q.setTextColor(Color.WHITE);
        r = new TextView(activity);
        r.setTextColor(Color.YELLOW);
        r.setOnClickListener(this);
        box.addView(q);
        box.addView(r);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Sets the target. */
    public void e(f.a.a.a.j.b_2 target) {
        this.target = target;
    }

    /** Shows the dismiss button when it has a text. */
    public void f() {
        r.setVisibility(r.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        ((ViewGroup) getParent()).removeView(this);
    }

    /** Builder. */
    public static class a_2 {
        public final MaterialShowcaseView c;
        public final Activity d;

        public a_2(Activity activity) {
            d = activity;
            c = new MaterialShowcaseView(activity);
        }

        /** Shows the showcase after its delay, unless a single-use one has been shown before. */
        public MaterialShowcaseView a() {
            if (c.H && c.I != null && c.I.a()) return c;
            if (c.I != null) c.I.b();
            final ViewGroup root = (ViewGroup) d.getWindow().getDecorView();
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.addView(c, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, c.F);
            return c;
        }
    }
}
