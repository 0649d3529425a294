/*
 * Records the ListView's measured height at its first draw and keeps returning it even if later
 * layouts change the height; getInitHeight returns 0 until the view has drawn once.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    private int height;
    private boolean isDraw = false;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(!isDraw) {
            height = getMeasuredHeight();
            isDraw = true;
        }
        
    }
    
    public int getInitHeight() {
        return height;
    }
}
