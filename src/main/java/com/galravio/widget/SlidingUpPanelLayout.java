/*
 * Positions two children from two fields, mState and mSlideOffset, which only setPanelState
 * writes; it then requests layout and a redraw so that onLayout and drawChild read the new values.
 * The main child sits at the top, and panelTop gives the panel's top edge. Layout and the fade
 * both use panelTop, so the dimmed area ends exactly at the panel's edge. There is no touch
 * dragging: the panel moves only by state changes.
 */
package com.galravio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上拉面板: the first child is the main content, the second the panel at the bottom. Collapsed,
 * the panel shows its top 68dp; at slide offset 1 (expanded) it stands at full height, at the
 * anchor point in between. setPanelState moves it and tells the listener (onPanelSlide when the
 * offset changes, then the state's callback). A tap on the drag view collapses an open panel and
 * opens a collapsed one to the anchor point, or fully when the anchor point is 0.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private final int mPanelHeight;
    private final Paint mFadePaint = new Paint();
    private int mCoveredFadeColor;
    private boolean mOverlayed;
    /**
     * Starts at 1, so until setAnchorPoint is called, a tap on a collapsed panel goes to ANCHORED
     * at the same position as EXPANDED, and the listener hears onPanelAnchored.
     */
    private float mAnchorPoint = 1f;
    private float mSlideOffset;
    private PanelState mState = PanelState.COLLAPSED;
    private PanelSlideListener mListener;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 68dp rounded to the nearest pixel: at density 2.625 this is 178.5 + 0.5 truncated, so
        // 179.
        mPanelHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    public void setDragView(int dragViewResId) {
        View dragView = findViewById(dragViewResId);
        if (dragView == null) {
            return;
        }
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open position, anchored or expanded, collapses. COLLAPSED and HIDDEN both
                // sit at offset 0, so a tap on a hidden panel opens it.
                if (mSlideOffset > 0) {
                    setPanelState(PanelState.COLLAPSED);
                } else {
                    // An anchor point of 0 would give offset 0 and leave the panel where it is, so
                    // the panel opens fully instead.
                    setPanelState(mAnchorPoint > 0 ? PanelState.ANCHORED : PanelState.EXPANDED);
                }
            }
        });
    }

    public void setOverlayed(boolean overlayed) {
        mOverlayed = overlayed;
        requestLayout();
    }

    /** The anchored slide offset, 0 (collapsed) to 1 (expanded); other values are ignored. */
    public void setAnchorPoint(float anchorPoint) {
        // NaN fails both comparisons, so it is ignored too.
        if (anchorPoint >= 0 && anchorPoint <= 1) {
            mAnchorPoint = anchorPoint;
        }
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void setPanelState(PanelState state) {
        if (state == PanelState.DRAGGING) {
            return;
        }
        // COLLAPSED and HIDDEN both map to 0; they differ only through mState, which panelTop
        // checks.
        float offset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? mAnchorPoint : 0f;
        // A call is skipped only when the state and the offset both match; after setAnchorPoint
        // changes the point, ANCHORED passes again because its offset differs.
        if (state == mState && offset == mSlideOffset) {
            return;
        }
        // Computed before mSlideOffset is overwritten. Going from COLLAPSED to HIDDEN keeps offset
        // 0, so moved is false and only onPanelHidden fires.
        boolean moved = offset != mSlideOffset;
        // The new state is kept before the listener runs, so a listener that sets the same state
        // again returns at once.
        mState = state;
        mSlideOffset = offset;
        requestLayout();
        invalidate();
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        if (mListener == null) {
            return;
        }
        // Going to HIDDEN never reports a slide, even from EXPANDED, where the offset drops from 1
        // to 0.
        if (moved && state != PanelState.HIDDEN) {
            mListener.onPanelSlide(panel, offset);
        }
        switch (state) {
            case EXPANDED:
                mListener.onPanelExpanded(panel);
                break;
            case ANCHORED:
                mListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                mListener.onPanelHidden(panel);
                break;
            default:
                mListener.onPanelCollapsed(panel);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // Without overlay the main child ends above the peek strip: 800px less 136px gives
            // 664px. max keeps a layout shorter than the strip from getting a negative size.
            int mainHeight = mOverlayed ? height : Math.max(0, height - mPanelHeight);
            getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int lpHeight = panel.getLayoutParams().height;
            int heightSpec = lpHeight == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : lpHeight == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            panel.measure(exactWidth, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, r - l, main.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int top = panelTop();
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }

    private int panelTop() {
        int height = getHeight();
        if (mState == PanelState.HIDDEN) {
            return height;
        }
        // range is how far the panel can rise above its peek, and max stops a panel shorter than
        // the peek from moving down. With height 800, peek 136 and panel 500, range is 364: offset
        // 0 puts the top at 664, 0.5 at 482, and 1 at 300, where the panel's bottom meets the
        // layout's.
        int range = getChildAt(1).getMeasuredHeight() - mPanelHeight;
        return (int) (height - mPanelHeight - mSlideOffset * Math.max(0, range));
    }

    /** Covers the main content above the panel with the fade colour, stronger as the panel rises. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Scales the colour's alpha byte by the offset: 0x99 (153) at offset 0.5 gives 76; when
        // collapsed it is 0 and nothing is drawn.
        int alpha = (int) ((mCoveredFadeColor >>> 24) * mSlideOffset);
        // Drawn right after the main child, so the panel, drawn later, is not dimmed; the
        // rectangle stops at the same edge onLayout used.
        if (child == getChildAt(0) && getChildCount() > 1 && alpha > 0) {
            mFadePaint.setColor(alpha << 24 | (mCoveredFadeColor & 0xFFFFFF));
            canvas.drawRect(0, 0, getWidth(), panelTop(), mFadePaint);
        }
        return result;
    }
}
