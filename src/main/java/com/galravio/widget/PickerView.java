/*
 * Vertical wheel picker drawn on a canvas. onDraw places rows at fixed steps around the centre,
 * shifts them by the drag offset, and scales each row's size and alpha by its distance from the
 * centre. onTouchEvent turns drag distance into offset, moving the selection each time the offset
 * passes half a row and keeping the remainder as offset. The selection is reported on lift only if
 * it differs from the one at touch down.
 */
package com.galravio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: the selected text large in the middle, its neighbours smaller and fainter above and
 * below. A vertical drag moves the selection; when the finger lifts on a new item the listener
 * gets its text. The middle item of the data starts selected.
 */
public class PickerView extends View {

    /** Rows shown in the height: the selected one and two on each side. */
    private static final int ROWS = 5;

    /**
     * Held by reference once setData is called.
     */
    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    /**
     * The selection at touch down, compared with the current one on lift.
     */
    private int mDownSelected;
    /**
     * Drag offset in pixels, positive when rows move down, kept within half a row either side.
     */
    private float mMoveLen;
    private float mLastY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> data) {
        mDataList = data;
        // Picks the middle item: size 5 selects index 2, size 4 also index 2. An empty list
        // selects 0, draws nothing and ignores touches.
        mCurrentSelected = data.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a height of 500 gives a unit of 100 and a centreY of 250.
        float unit = getHeight() / (float) ROWS;
        float centerY = getHeight() / 2f;
        // Draws one extra row on each side (i from -3 to 3) so a row sliding in during a drag is
        // already visible.
        for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * unit + mMoveLen;
            // Example: row i = 1 at rest sits at y = 350, so scale is 1 - 100/250 = 0.6, giving 64
            // px text and alpha 177; the middle row gets 80 px and 255.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / centerY);
            mPaint.setTextSize(unit * (0.4f + 0.4f * scale));
            mPaint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs on y instead of resting
            // them on it.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            // Returning false declines the gesture, so no later events of it arrive.
            return false;
        }
        float unit = getHeight() / (float) ROWS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                mDownSelected = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down brings the item above into the middle, dragging up the one below.
                while (mMoveLen > unit / 2 && mCurrentSelected > 0) {
                    // Example: with unit 100, an offset of 130 moves the selection up one and
                    // leaves 30.
                    mCurrentSelected--;
                    mMoveLen -= unit;
                }
                while (mMoveLen < -unit / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += unit;
                }
                // At either end the selection cannot move further, so the offset stops at half a
                // row.
                mMoveLen = Math.max(-unit / 2, Math.min(unit / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On lift the wheel snaps to the selected row.
                mMoveLen = 0;
                invalidate();
                if (mCurrentSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        return true;
    }
}
