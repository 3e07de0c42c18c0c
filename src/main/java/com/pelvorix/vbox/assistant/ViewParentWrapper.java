/*
 * Stands in for a view's ViewParent and forwards each ViewParent call to the wrapped parent,
 * returning its result unchanged. The one addition is in requestLayout: after forwarding, it
 * notifies an optional LayoutListener. Whoever holds the wrapper therefore learns about each
 * layout request that passes through it. setListener and clearListener replace that single
 * listener. When none is set, requestLayout only forwards. hashCode also comes from the wrapped
 * parent, while equals stays the Object identity check.
 */
package com.pelvorix.vbox.assistant;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

public class ViewParentWrapper implements ViewParent {
    /**
     * Must be non-null, because every forwarded method uses it without a null check and would
     * throw NullPointerException.
     */
    private ViewParent parent;
    /**
     * Holds at most one listener. setListener replaces any earlier one rather than adding to it.
     */
    private LayoutListener listener;

    public ViewParentWrapper(ViewParent parent) {
        this.parent = parent;
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void bringChildToFront(View child) {
        parent.bringChildToFront(child);
    }

    @Override
    public boolean canResolveLayoutDirection() {
        return parent.canResolveLayoutDirection();
    }

    @Override
    public boolean canResolveTextAlignment() {
        return parent.canResolveTextAlignment();
    }

    @Override
    public boolean canResolveTextDirection() {
        return parent.canResolveTextDirection();
    }

    @Override
    public void childDrawableStateChanged(View child) {
        parent.childDrawableStateChanged(child);
    }

    @Override
    public void childHasTransientStateChanged(View child, boolean hasTransientState) {
        parent.childHasTransientStateChanged(child, hasTransientState);
    }

    @Override
    public void clearChildFocus(View child) {
        parent.clearChildFocus(child);
    }

    @Override
    public void createContextMenu(ContextMenu menu) {
        parent.createContextMenu(menu);
    }

    @Override
    public View focusSearch(View v, int direction) {
        return parent.focusSearch(v, direction);
    }

    @Override
    public void focusableViewAvailable(View v) {
        parent.focusableViewAvailable(v);
    }

    @Override
    public boolean getChildVisibleRect(View child, Rect r, Point offset) {
        return parent.getChildVisibleRect(child, r, offset);
    }

    @Override
    public int getLayoutDirection() {
        return parent.getLayoutDirection();
    }

    /**
     * Returns the wrapped parent's own parent, so a walk up the tree through this wrapper never
     * sees the wrapped parent itself.
     */
    @Override
    public ViewParent getParent() {
        return parent.getParent();
    }

    @Override
    public ViewParent getParentForAccessibility() {
        return parent.getParentForAccessibility();
    }

    @Override
    public int getTextAlignment() {
        return parent.getTextAlignment();
    }

    @Override
    public int getTextDirection() {
        return parent.getTextDirection();
    }

    /**
     * Gives the wrapper the same hash as the wrapped parent, but equals still compares identity. A
     * HashSet holding both therefore keeps two entries in the same bucket.
     */
    @Override
    public int hashCode() {
        return parent.hashCode();
    }

    @Override
    public void invalidateChild(View child, Rect dirty) {
        parent.invalidateChild(child, dirty);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // The returned ViewParent comes straight from the wrapped parent, so the wrapper adds
        // nothing to this result.
        return parent.invalidateChildInParent(location, dirty);
    }

    @Override
    public boolean isLayoutDirectionResolved() {
        return parent.isLayoutDirectionResolved();
    }

    @Override
    public boolean isLayoutRequested() {
        return parent.isLayoutRequested();
    }

    @Override
    public boolean isTextAlignmentResolved() {
        return parent.isTextAlignmentResolved();
    }

    @Override
    public boolean isTextDirectionResolved() {
        return parent.isTextDirectionResolved();
    }

    @Override
    public View keyboardNavigationClusterSearch(View currentCluster, int direction) {
        return parent.keyboardNavigationClusterSearch(currentCluster, direction);
    }

    @Override
    public void notifySubtreeAccessibilityStateChanged(View child, View source, int changeType) {
        parent.notifySubtreeAccessibilityStateChanged(child, source, changeType);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return parent.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return parent.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedPrePerformAccessibilityAction(View target, int action, Bundle args) {
        return parent.onNestedPrePerformAccessibilityAction(target, action, args);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The consumed array is filled by the wrapped parent, and the caller reads those values
        // from the same array.
        parent.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parent.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return parent.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parent.onStopNestedScroll(target);
    }

    @Override
    public void recomputeViewAttributes(View child) {
        parent.recomputeViewAttributes(child);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        parent.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return parent.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Forwarding passes the disallow flag to the wrapped parent; what happens to it from there
        // is the wrapped parent's concern.
        parent.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void requestFitSystemWindows() {
        parent.requestFitSystemWindows();
    }

    /**
     * The wrapped parent gets the request first and the listener runs after it. This happens on
     * every call, repeats included, so the listener may see several requests in a row.
     */
    @Override
    public void requestLayout() {
        parent.requestLayout();
        if (listener != null) {
            listener.onLayoutRequested();
        }
    }

    @Override
    public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return parent.requestSendAccessibilityEvent(child, event);
    }

    @Override
    public void requestTransparentRegion(View child) {
        parent.requestTransparentRegion(child);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return parent.showContextMenuForChild(originalView);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        return parent.startActionModeForChild(originalView, callback);
    }

    /**
     * Has the same effect as setListener(null); the next requestLayout then only forwards.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * This overload carries the touch coordinates and is forwarded the same way as the plain
     * showContextMenuForChild.
     */
    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        return parent.showContextMenuForChild(originalView, x, y);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        return parent.startActionModeForChild(originalView, callback, type);
    }

    /**
     * onLayoutRequested takes no arguments, so a listener cannot tell which child triggered the
     * request.
     */
    public interface LayoutListener {
        void onLayoutRequested();
    }
}
