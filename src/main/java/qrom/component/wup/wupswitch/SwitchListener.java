package qrom.component.wup.wupswitch;

/**
 * 开关监听: told the new state after the switch changed.
 */
public interface SwitchListener {
	/**
	 * allClosed is read from closedSwitch when the listener is called.
	 */
	void onSwitchChanged(ClosedSwitch closedSwitch, boolean allClosed);
}
