package cn.symetix.aichang.room;

/**
 * Drags on a room's message list, told to the screen before the list scrolls. Each method returns
 * true when the screen takes the drag, and the list then ignores it. OnDrag is called for every
 * drag move, then the one for its direction (mostly sideways, upwards or downwards).
 */
public interface ListViewOnTouch {
	boolean OnDrag();

	boolean OnDragXMove();

	boolean OnDragUpMove();

	boolean OnDragDownMove();
}
