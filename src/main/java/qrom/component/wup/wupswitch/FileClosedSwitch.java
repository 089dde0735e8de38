/*
 * Stores an "all closed" flag as the presence of a marker file in the app's files directory and
 * announces changes with a broadcast whose action is built from the package name. The constructor
 * fixes the file path, creates the receiver and registers it with the context. setAllClosed
 * creates or deletes the file, then sends the broadcast. When the receiver gets that broadcast, it
 * notifies the listeners added through this class.
 */
package qrom.component.wup.wupswitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

import qrom.component.log.QRomLog;
import qrom.component.wup.base.utils.ListenerList;

/**
 * 文件开关
 * 
 */
public class FileClosedSwitch implements ClosedSwitch {
	private static final String TAG = FileClosedSwitch.class.getSimpleName();
	private Context context;
	private File closedFile;
	private SwitchReceiver receiver;

	final class SwitchReceiver extends BroadcastReceiver {
		private String action;
		private ListenerList<SwitchListener> listeners;

		public SwitchReceiver() {
			// The action is scoped to this package, so the broadcasts of other apps using the same
			// component do not share it.
			action = context.getPackageName() + ".wup.switchChanged";
			listeners = new SwitchListenerList(this, FileClosedSwitch.this);
		}

		public final void addListener(SwitchListener listener) {
			listeners.registerListener(listener);
		}

		public final void removeListener(SwitchListener listener) {
			listeners.unregisterListener(listener);
		}

		public final String getAction() {
			return action;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Null actions are ignored, and the match is case-insensitive.
			if (intent.getAction() != null
					&& intent.getAction().equalsIgnoreCase(action)) {
				listeners.notifyListeners();
			}
		}
	}

	public FileClosedSwitch(Context context) {
		this.context = context;
		closedFile = new File(context.getFilesDir().getAbsoluteFile()
				+ "/wup_all_closed");
		// This must follow the assignment of context, because the receiver's constructor reads
		// context to build its action.
		receiver = new SwitchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(receiver.getAction());
		this.context.registerReceiver(receiver, filter);
	}

	@Override
	public final boolean isAllClosed() {
		return closedFile.exists();
	}

	@Override
	public final void setAllClosed(boolean closed) {
		// 与当前Wup状态不一致才发送广播
		if (closed != closedFile.exists()) {
			try {
				if (closed) {
					// 确保文件存在
					if (!closedFile.exists()) {
						closedFile.createNewFile();
					}
				} else {
					// 确保文件删除
					if (closedFile.exists()) {
						closedFile.delete();
					}
				}
			} catch (Exception e) {
				// A failed create or delete is only logged, and the broadcast below is still sent.
				QRomLog.e(TAG, e);
			}
			// 发送广播, 通知监听者开关改变
			Intent intent = new Intent();
			intent.setAction(receiver.getAction());
			context.sendBroadcast(intent);
		}
	}

	@Override
	public final void addListener(SwitchListener listener) {
		receiver.addListener(listener);
	}

	@Override
	public final void removeListener(SwitchListener listener) {
		receiver.removeListener(listener);
	}
}
