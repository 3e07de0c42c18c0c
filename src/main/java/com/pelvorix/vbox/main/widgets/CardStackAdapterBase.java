/*
 * Lays out a stack of card views inside a CardStackLayout, moves the cards under the finger while
 * it drags downward, and on a tap animates the tapped card up while the other cards drop to the
 * bottom, then reports the choice to the stack's selection listener. attachStack must run before
 * addCard, because it allocates cardViews and copies the gaps, parallax settings and padding from
 * the stack. Touches go from onTouch to moveCards while dragging, and on release either to onClick
 * for a tap or to resetPositions, which animates every card back to its top slot through
 * animateReset and playAnimations. The animating flag gates input: it is false while an
 * AnimatorSet runs and becomes true when the set ends. selectedPosition is cleared only at the end
 * of a reset animation.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the abstraction layer to provide card views of your desired content.
 */
public abstract class CardStackAdapterBase implements View.OnTouchListener, View.OnClickListener {

    public static final int NO_POSITION = -1;
    public static final int LAYER_TYPE_HARDWARE = 2;

    public static final int ANIMATION_DURATION = 600;

    /**
     * This method should return the total count of all available cards.
     *
     * @return The number of all available items.
     */
    public abstract int getCardCount();

    /**
     * Create a new card view.
     *
     * @param position The card's position in the stack
     * @param parent   The parent to create the card view in
     * @return The newly created card view
     */
    public abstract View createCardView(int position, ViewGroup parent);

    /**
     * True when no card animation is running and the stack accepts input.
     */
    private boolean animating = false;

    /**
     * A value of -1 in touchStartY and lastTouchY means no gesture is being tracked.
     */
    private float touchStartY = -1;
    private float lastTouchY = -1;
    private float bottomGap;
    private float cardGap;
    /**
     * Sum of absolute per-event movement, so a drag that goes down and comes back still counts as
     * movement even when its net offset is small.
     */
    private float moveDistance = 0f;
    private int selectedPosition = NO_POSITION;
    private boolean parallaxEnabled;
    private int parallaxScale;
    private boolean showInitAnimation;

    private CardStackLayout cardStack;
    private View[] cardViews;

    /**
     * Full display height from the system resources, not the height of the stack view.
     */
    private final int screenHeight;

    private final int bottomMargin;

    private float dragUnit;

    private float clickSlop;

    private int stackTopPadding = 0;

    private int cardPaddingTop = 0;

    private int cardHeight;

    /**
     * Returns the selected position or {@link #NO_POSITION} if no item is selected.
     *
     * @return The selected position or {@link #NO_POSITION}.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the card view at the specified position.
     *
     * @param position The card view's position.
     * @return The card view associated with the specified position.
     */
    public View getCardView(int position) {
        // Returns null before attachStack. Otherwise the position must lie in 0..getCardCount()-1,
        // or the array access throws.
        return cardViews == null ? null : cardViews[position];
    }

    /**
     * dragUnit and clickSlop are both 8dp, cast to int and then stored as float, so any fractional
     * pixel is dropped.
     */
    public CardStackAdapterBase(Context context) {
        final Resources res = context.getResources();
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        bottomMargin = (int) res.getDimension(R.dimen.dp30);
        dragUnit = (int) res.getDimension(R.dimen.dp8);
        clickSlop = (int) res.getDimension(R.dimen.dp8);
    }

    /**
     * Returns true if and only if there's a card currently in selected state.
     *
     * @return True if a card is currently selected.
     */
    public boolean hasSelection() {
        return selectedPosition != NO_POSITION;
    }

    /**
     * Indicates whether the stack is idle and accepts touch input.
     *
     * @return True if no card animation is running, false otherwise.
     */
    public boolean isAnimating() {
        return animating;
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * 动画
     */
    public void resetPositions() {
        animateReset(null);
    }

    @Override
    public void onClick(final View view) {
        // isAnimating() is true only when the stack is idle, so taps that arrive during an
        // animation are ignored.
        if (!isAnimating()) return;

        // Blocks further input until the selection animation has finished.
        setAnimating(false);
        if (selectedPosition == NO_POSITION) {
            // Reads the position tag that addCard stored on each card view.
            selectedPosition = (int) view.getTag(R.id.cardstack_internal_position_tag);

            final List<Animator> animations = new ArrayList<Animator>(getCardCount());
            for (int i = 0; i < getCardCount(); i++) {
                animations.add(createCardAnimator(cardViews[i], i, selectedPosition));
            }

            // clearSelection is false here, so selectedPosition survives the animation end. The
            // listener therefore receives the tapped position after input has been enabled again.
            playAnimations(animations, () -> {
                setAnimating(true);
                if (cardStack.getOnCardSelectedListener() != null)
                    cardStack.getOnCardSelectedListener().onCardSelected(view, selectedPosition);
            }, false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false while an animation runs, so the event is not consumed.
        if (!isAnimating()) return false;

        final float currentTouchY = event.getRawY();
        final int position = (int) view.getTag(R.id.cardstack_internal_position_tag);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (selectedPosition == NO_POSITION) {
                    // Drags only while nothing is selected. The offset is measured from the start
                    // of the gesture, not from the previous event.
                    moveCards(position, currentTouchY - touchStartY);
                }
                moveDistance += Math.abs(currentTouchY - lastTouchY);
                lastTouchY = currentTouchY;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release counts as a tap only when both the path length and the net offset
                // stay under clickSlop and no card is selected. Any other release animates the
                // cards back, which also clears the selection.
                if (moveDistance < clickSlop && Math.abs(currentTouchY - touchStartY) < clickSlop
                        && selectedPosition == NO_POSITION) {
                    onClick(view);
                } else {
                    resetPositions();
                }
                touchStartY = -1;
                lastTouchY = -1;
                moveDistance = 0f;
                return false;

            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN is ignored while a gesture is already being tracked.
                if (touchStartY != -1) return false;
                touchStartY = currentTouchY;
                lastTouchY = currentTouchY;
                moveDistance = 0f;
                break;
        }

        // Consuming DOWN and MOVE keeps the remaining events of the gesture coming to this
        // listener.
        return true;
    }

    protected float computeBottomY(int position) {
        // Higher positions sit lower on screen. For example, with screenHeight 1920, bottomMargin
        // 90, 3 cards, bottomGap 40 and cardPaddingTop 0, position 0 gives 1920-90-120 = 1710 and
        // position 2 gives 1920-90-40 = 1790.
        return screenHeight - bottomMargin - ((getCardCount() - position) * bottomGap) - cardPaddingTop;
    }

    protected float computeTopY(int position) {
        // Example: with padding 0 and cardGap 100, position 2 rests at y 200.
        return stackTopPadding + (cardGap * position);
    }

    protected float getBottomGap() { return bottomGap; }

    void addCard(int position) {
        View view = createCardView(position, cardStack);
        view.setOnTouchListener(this);
        view.setTag(R.id.cardstack_internal_position_tag, position);

        // 2 is the value of View.LAYER_TYPE_HARDWARE.
        view.setLayerType(LAYER_TYPE_HARDWARE, null);

        // This value is overwritten for each card, so computeBottomY uses the top padding of the
        // card added last.
        cardPaddingTop = view.getPaddingTop();

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, cardHeight);
        view.setLayoutParams(layoutParams);

        // With the initial animation enabled, the card starts in its bottom slot and input stays
        // blocked until an animation sets the flag again.
        if (showInitAnimation) {
            view.setY(computeBottomY(position));
            setAnimating(false);
        } else {
            // Without the initial animation, the y position works out to cardGap * position.
            view.setY(computeTopY(position) - stackTopPadding);
            setAnimating(true);
        }

        cardViews[position] = view;
        cardStack.addView(view);
    }

    public void animateReset(final Runnable onEnd) {
        // put all animations of a round into a list, so we can wait until completion of all animations
        final List<Animator> animations = new ArrayList<Animator>(getCardCount());
        for (int i = 0; i < getCardCount(); i++) {
            final View view = cardViews[i];
            // The start value is truncated to a whole pixel.
            Animator animator = ObjectAnimator.ofFloat(view, View.Y, (int) view.getY(), computeTopY(i));
            animations.add(animator);
        }

        playAnimations(animations, onEnd, true);
    }

    private void playAnimations(List<Animator> animations, Runnable onEnd, boolean clearSelection) {
        AnimatorSet animatorSet = new AnimatorSet();
        // All cards move together over 600 ms, with a deceleration factor of 2.
        animatorSet.playTogether(animations);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator(2f));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // onEnd runs before input is enabled and before the selection is cleared, so the
                // callback still sees the old selection and isAnimating() still returns false.
                if (onEnd != null)
                    onEnd.run();

                setAnimating(true);
                if (clearSelection)
                    selectedPosition = NO_POSITION;
            }
        });
        animatorSet.start();
    }

    protected Animator createCardAnimator(final View view, int cardPosition, int currentPosition) {
        final float destY;
        if (cardPosition != currentPosition) {
            destY = computeBottomY(cardPosition);
        } else {
            // The selected card rises to the first top slot, shifted down by position * bottomGap.
            // For example, position 2 with bottomGap 40 and padding 0 ends at y 80.
            destY = computeTopY(0) + (cardPosition * bottomGap);
        }

        return ObjectAnimator.ofFloat(view, View.Y, (int) view.getY(), destY);
    }

    private void moveCards(int selectedCardPosition, float touchMoveDistance) {
        // Upward drags, and touches on cards without a valid position, move nothing.
        if (touchMoveDistance < 0f || selectedCardPosition < 0) {
            return;
        }
        // Only the touched card and the cards after it follow the finger.
        for (int i = selectedCardPosition; i < getCardCount(); i++) {
            final View view = cardViews[i];
            float cardMoveDistance = touchMoveDistance / dragUnit;
            int parallaxDistance;
            if (parallaxEnabled  && parallaxScale > 0) {
                // parallaxScale/3 is integer division. A scale of 2 gives 0 and freezes the cards,
                // while 6 gives 2. Earlier cards then get a larger factor of count+1-i.
                cardMoveDistance *= parallaxScale/3;
                parallaxDistance = getCardCount() + 1 - i;
            } else if(parallaxEnabled) {
                // Evaluated as ((scale * -1) / 3) * i + 1. For example, scale -6 at i = 2 gives 2
                // * 2 + 1 = 5.
                parallaxDistance = parallaxScale * -1 / 3 * i;
                parallaxDistance++;
            } else{
                // Every card uses the same factor, 2 * count + 1. With 3 cards that is 7, so an 80
                // px drag with a 24 px dragUnit moves each card about 23 px.
                parallaxDistance = getCardCount() * 2;
                parallaxDistance++;
            }

            cardMoveDistance *= parallaxDistance;
            view.setY(computeTopY(i) + cardMoveDistance);
        }
    }

    void attachStack(CardStackLayout stack) {
        cardStack = stack;
        cardViews = new View[getCardCount()];
        bottomGap = stack.getCardGapBottom();
        cardGap = stack.getCardGap();
        parallaxScale = stack.getParallaxScale();
        parallaxEnabled = stack.isParallaxEnabled();
        // A parallax scale of zero turns parallax off.
        if (parallaxEnabled && parallaxScale == 0) {
            parallaxEnabled = false;
        }
        showInitAnimation = stack.isShowInitAnimation();
        stackTopPadding = stack.getPaddingTop();
        // Cards fill the screen above the collapsed bottom strip. For example, 1920 - 90 - 24 - 3
        // * 40 gives 1686 px.
        cardHeight = (int) (screenHeight - bottomMargin - clickSlop - getCardCount() * bottomGap);
    }
}
