/*
 * Event that names the Activity classes to close. isReceivable tells a subscriber whether it is an
 * instance of any named class, subclasses included; with no classes given, no subscriber matches.
 */
package cn.lanvevia.android.comm.event;

/**
 * 关闭指定的 Activity
 */
public class CloseActivityEvent {

    private final Class<?>[] targets;

    private CloseActivityEvent(Class<?>[] targets) {
        this.targets = targets;
    }

    public static CloseActivityEvent newInstance(Class<?>... targets) {
        return new CloseActivityEvent(targets);
    }

    public boolean isReceivable(Object subscriber) {
        for (Class<?> target : targets) {
            if (target.isInstance(subscriber)) {
                return true;
            }
        }
        return false;
    }
}
