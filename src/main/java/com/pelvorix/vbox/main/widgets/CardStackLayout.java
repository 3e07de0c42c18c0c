package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame a CardStackAdapterBase stacks its cards in: 40dp between cards, 12dp strips at the
 * bottom, no parallax, an opening animation; no screen listens for the picked card.
 */
public class CardStackLayout extends FrameLayout {

    public interface OnCardSelectedListener {
        void onCardSelected(View view, int position);
    }

    private final float density;

    public CardStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public float getCardGap() {
        return 40 * density;
    }

    public float getCardGapBottom() {
        return 12 * density;
    }

    public boolean isParallaxEnabled() {
        return false;
    }

    public int getParallaxScale() {
        return 0;
    }

    public boolean isShowInitAnimation() {
        return true;
    }

    public OnCardSelectedListener getOnCardSelectedListener() {
        return null;
    }
}
