/*
 * Event aimed at one class: isReceivable is true only for subscribers that are instances of that
 * class or of a subclass.
 */
package cn.lanvevia.android.comm.event;

/**
 * 通知目标界面重新加载数据
 */
public class RefreshEvent {

    private final Class<?> target;

    private RefreshEvent(Class<?> target) {
        this.target = target;
    }

    public static RefreshEvent newInstance(Class<?> target) {
        return new RefreshEvent(target);
    }

    public boolean isReceivable(Object subscriber) {
        return target.isInstance(subscriber);
    }
}
