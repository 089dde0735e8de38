package qrom.component.wup.wupswitch;

/**
 * 开关: whether every WUP request is closed, and who hears when that changes.
 */
public interface ClosedSwitch {
	boolean isAllClosed();

	void setAllClosed(boolean closed);

	void addListener(SwitchListener listener);

	void removeListener(SwitchListener listener);
}
