/*
 * Marker types posted on the event bus, which subscribers tell apart by class alone. FragmentBase
 * posts UserChangedEvent when a login expires. All are empty except FoundCommentChangedEvent,
 * which carries the new comment count.
 */
package com.elnemex.fxl.base;

public class Event {
    public static class UserChangedEvent {
        public UserChangedEvent() {
        }
    }

    public static class NetworkChangedEvent {
    }

    public static class LocationChangedEvent {
    }

    public static class OrderStateChangedEvent {

    }

    public static class OrderCommentEvent {

    }

    public static class MineInfoChangedEvent {
    }

    public static class FoundListChangedEvent {
    }

    public static class UserSettingChangedEvent {
    }

    public static class PushChangedEvent {
    }

    public static class ConsultEvent {
    }

    /** 评论数发生变化  */
    public static class FoundCommentChangedEvent{
        public int num = 0;

        public FoundCommentChangedEvent(int num) {
            this.num = num;
        }
    }
}
