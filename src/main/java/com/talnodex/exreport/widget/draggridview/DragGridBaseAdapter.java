/*
 * Contract a draggable grid's adapter implements to move an item between positions and to mark one
 * position as hidden.
 */
package com.talnodex.exreport.widget.draggridview;

public interface DragGridBaseAdapter {

	public void reorderItems(int oldPosition, int newPosition);
	
	public void setHideItem(int hidePosition);
}
