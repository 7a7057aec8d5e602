package com.ixsato.AFC.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashMap;

/**
 * An ExpandableListView whose groups can open and close with a short height animation of their
 * child rows. Its adapter extends AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    /** The group whose child rows grow when the next layout adds them, or -1. */
    private int expandingGroup = -1;
    private HashMap<View, ValueAnimator> animators = new HashMap<>();
    /** The packed child position each animating row shows. */
    private HashMap<View, Long> animatedPositions = new HashMap<>();

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter)
            ((AnimatedExpandableListAdapter) adapter).listView = this;
    }

    /**
     * Expands the group; its visible child rows grow from nothing to their height. Returns false
     * when the group was already expanded.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (!isGroupExpanded(groupPosition))
            expandingGroup = groupPosition;
        return expandGroup(groupPosition);
    }

    /**
     * Shrinks the group's visible child rows, then collapses the group. Returns false when the
     * group was not expanded.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (!isGroupExpanded(groupPosition))
            return false;
        Runnable collapse = new Runnable() {
            @Override
            public void run() {
                // Posted, so the list does not change inside a layout.
                post(new Runnable() {
                    @Override
                    public void run() {
                        collapseGroup(groupPosition);
                    }
                });
            }
        };
        boolean animated = false;
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPosition) {
                View child = getChildAt(i);
                animateHeight(child, packed, child.getHeight(), 1, collapse);
                animated = true;
            }
        }
        if (!animated)
            collapseGroup(groupPosition);
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        expandingGroup = -1;
    }

    private void grow(final View child, long packed) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // A list row of height 0 is measured unbounded, so the rows start at 1 px.
        animateHeight(child, packed, 1, Math.max(child.getMeasuredHeight(), 1), new Runnable() {
            @Override
            public void run() {
                setHeight(child, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * Animates the row's height from one value to another, then runs endAction. Meanwhile the row
     * has transient state, so the list hands it back for the same child when its data changes.
     */
    private void animateHeight(final View view, long packed, int from, int to, final Runnable endAction) {
        endAnimation(view);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(view);
                animatedPositions.remove(view);
                view.setHasTransientState(false);
                endAction.run();
            }
        });
        animators.put(view, animator);
        animatedPositions.put(view, packed);
        view.setHasTransientState(true);
        setHeight(view, from);
        animator.start();
    }

    private boolean isAnimating(View view, long packed) {
        return view != null && animatedPositions.containsKey(view) && animatedPositions.get(view) == packed;
    }

    /** Ends a running animation of a row that the list hands out for another child. */
    private void endAnimation(View view) {
        ValueAnimator animator = view == null ? null : animators.get(view);
        if (animator != null)
            animator.end();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (lp.height != height) {
            lp.height = height;
            view.requestLayout();
        }
    }

    /**
     * Adapter of an AnimatedExpandableListView: subclasses give their children through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView listView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            long packed = getPackedPositionForChild(groupPosition, childPosition);
            // A row still animating for this same child keeps its animation.
            if (listView != null && listView.isAnimating(convertView, packed))
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (listView != null)
                listView.endAnimation(convertView);
            View child = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (listView != null && groupPosition == listView.expandingGroup)
                listView.grow(child, packed);
            else if (child.getLayoutParams() != null)
                setHeight(child, ViewGroup.LayoutParams.WRAP_CONTENT);
            return child;
        }
    }
}
