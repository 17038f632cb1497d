/* Stand-in for MaterialShowcaseView (not served for the support library): a dimmed overlay over the
 * activity with a text and a dismiss button beside the target. */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {
    /** content text */
    public TextView contentTextView;
    /** dismiss button */
    public TextView dismissButton;
    /** delay in ms before showing */
    public long delayInMillis;
    /** show only once, per prefsManager */
    public boolean singleUse;
    public PrefsManager prefsManager;
    public ViewTarget target;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        contentTextView = new TextView(activity);
        contentTextView.setTextColor(Color.WHITE);
        dismissButton = new TextView(activity);
        dismissButton.setTextColor(Color.YELLOW);
        dismissButton.setOnClickListener(this);
        box.addView(contentTextView);
        box.addView(dismissButton);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Sets the target. */
    public void setTarget(ViewTarget target) {
        this.target = target;
    }

    /** Shows the dismiss button when it has a text. */
    public void updateDismissButton() {
        dismissButton.setVisibility(dismissButton.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        ((ViewGroup) getParent()).removeView(this);
    }

    /** Builder. */
    public static class Builder {
        public final MaterialShowcaseView showcaseView;
        public final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        /** Shows the showcase after its delay, unless a single-use one has been shown before. */
        public MaterialShowcaseView show() {
            if (showcaseView.singleUse && showcaseView.prefsManager != null && showcaseView.prefsManager.hasFired()) return showcaseView;
            if (showcaseView.prefsManager != null) showcaseView.prefsManager.setFired();
            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.addView(showcaseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, showcaseView.delayInMillis);
            return showcaseView;
        }
    }
}
