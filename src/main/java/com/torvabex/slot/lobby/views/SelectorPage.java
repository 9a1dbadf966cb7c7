/*
 * Lays its children out in a fixed grid of 4 rows and 5 columns. setView records each child's row
 * and column in its layout params, onMeasure gives every child exactly one cell's size, and
 * onLayout places each child at its cell inside the padding. The page takes the full size its
 * parent offers and ignores what children ask for. Cell sizes use integer division, so leftover
 * pixels stay empty at the right and bottom. Two views given the same cell are laid over each
 * other.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One selector page: a grid of 4 rows by 5 columns of equal cells. The views are its direct
 * children, so removeAllViews frees them for another page.
 */
public class SelectorPage extends ViewGroup {
    private static final int ROWS = 4;
    private static final int COLUMNS = 5;

    /**
     * The MATCH_PARENT sizes only satisfy the base constructor; measuring and layout use only row
     * and column.
     */
    private static class CellParams extends ViewGroup.LayoutParams {
        final int row;
        final int column;

        CellParams(int row, int column) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.row = row;
            this.column = column;
        }
    }

    public SelectorPage(Context context) {
        super(context);
    }

    /**
     * The view must have no parent yet, or addView throws IllegalStateException.
     */
    public void setView(int row, int column, View view) {
        addView(view, new CellParams(row, column));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // For example, width 1000 with padding 10 on each side gives (1000 - 20) / 5 = 196 px per
        // cell.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / ROWS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int cellHeight = (b - t - getPaddingTop() - getPaddingBottom()) / ROWS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child must come through setView, since this cast needs CellParams.
            CellParams params = (CellParams) child.getLayoutParams();
            // For example, column 2 with cells 196 px wide and left padding 10 starts at 10 + 392
            // = 402.
            int left = getPaddingLeft() + params.column * cellWidth;
            int top = getPaddingTop() + params.row * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
