/*
 * Event that carries a target screen class for receivers to switch to. isReceivable matches
 * subscribers that are instances of any receiver class. The target is only stored and returned,
 * never checked here.
 */
package cn.lanvevia.android.comm.event;

/**
 * 让接收者切换到目标界面
 */
public class SwitchUIEvent {

    private final Class target;
    private final Class<?>[] receivers;

    private SwitchUIEvent(Class target, Class<?>[] receivers) {
        this.target = target;
        this.receivers = receivers;
    }

    public static SwitchUIEvent newInstance(Class target, Class<?>... receivers) {
        return new SwitchUIEvent(target, receivers);
    }

    public Class getTarget() {
        return target;
    }

    public boolean isReceivable(Object subscriber) {
        for (Class<?> receiver : receivers) {
            if (receiver.isInstance(subscriber)) {
                return true;
            }
        }
        return false;
    }
}
