package cn.symetix.aichang.room;

/**
 * An event the room's views hand to the room screen (SimpleLiveRoomActivity.SendMessageToHandle
 * with Event): which view it came from and what it carries, e.g. the video button's new state
 * as a Boolean.
 */
public class EventMessage {

    public enum EventType {
        ViewMessage
    }

    public EventType mType;
    /** The id of the view the event came from. */
    public int mViewId;
    /** What the event carries; may be null. */
    public Object mObject;

    public EventMessage(EventType type, int viewId, Object object) {
        mType = type;
        mViewId = viewId;
        mObject = object;
    }
}
