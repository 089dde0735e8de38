package qrom.component.wup.wupswitch;

import qrom.component.wup.base.utils.ListenerList;

/**
 * The listeners of one FileClosedSwitch; each is told the switch's current state.
 */
final class SwitchListenerList extends ListenerList<SwitchListener> {
	private final FileClosedSwitch closedSwitch;

	SwitchListenerList(FileClosedSwitch.SwitchReceiver receiver, FileClosedSwitch closedSwitch) {
		this.closedSwitch = closedSwitch;
	}

	@Override
	protected void onNotifyListener(SwitchListener listener) {
		// The state is read at the time of each call, not at the time of the change, so every
		// listener gets the latest value.
		listener.onSwitchChanged(closedSwitch, closedSwitch.isAllClosed());
	}
}
