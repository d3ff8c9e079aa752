/*
 * The contract an adapter must meet so a draggable grid can reorder its items and hide the one
 * being dragged.
 */
package myutil.util.view.draggridview;

/**
 * 实现此接口的即可拖拽GridView
 */

public interface DragGridBaseAdapter {

	public void reorderItems(int origPosition, int newPosition);
	// 隐藏某个Item
	public void setHideItem(int hidePosition);

}
