/* Stand-in for the SlidingLayer library (not served for the support library): a layer at the bottom
 * that is hidden when closed, shows only its preview strip in preview, and all of itself when opened. */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cydano.fusionmaker.mp3cutter.R;

public class SlidingLayer extends FrameLayout {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_OPENED = 2;

    /** Preview offset in pixels, -1 when unset. */
    public int previewOffsetDistance = -1;
    public int state = STATE_CLOSED;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayer);
        previewOffsetDistance = a.getDimensionPixelSize(R.styleable.SlidingLayer_previewOffsetDistance, -1);
        a.recycle();
        setLayerState(STATE_CLOSED, false, true);
    }

    /** Moves the layer to the state: 0 closed, 1 preview, 2 opened. */
    public void setLayerState(int state, boolean smoothAnimation, boolean force) {
        if (this.state == state && !force) return;
        this.state = state;
        setVisibility(state == STATE_CLOSED ? View.GONE : View.VISIBLE);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setTranslationY(state == STATE_PREVIEW && previewOffsetDistance >= 0
                ? Math.max(0, (bottom - top) - previewOffsetDistance) : 0);
    }
}
