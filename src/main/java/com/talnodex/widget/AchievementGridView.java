/*
 * Measures the grid with an unbounded height so it reports the full height of every row and never
 * scrolls by itself inside a scrolling parent.
 */
package com.talnodex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 成就页的网格: 放在滚动视图里, 按全部行的高度显示, 自身不滚动
 */
public class AchievementGridView extends GridView {

    public AchievementGridView(Context context) {
        super(context);
    }

    public AchievementGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AchievementGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits carry the mode; with AT_MOST the GridView measures all rows and takes their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
