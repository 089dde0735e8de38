package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.os.Message;

import com.galsaza.action.log.print_log.LogsUtil;

import java.util.TimerTask;

/**
 * Ticks elapsedCount toward 60 and posts progress as a percentage. For example, a count of 30
 * gives 30/60*100 = 50.
 */
class FragEasyLinkNewConfig$4 extends TimerTask {
	FragEasyLinkNewConfig owner;

	@Override
	public void run() {
		// Post-increment: the percentage uses the value before the increment, so the first tick
		// reports 0.
		final int progress = (int) (owner.elapsedCount++ / 60.0F * 100.0F);
		LogsUtil.logVerbose("EZLINK", "progress: " + progress + " count: " + owner.elapsedCount);
		// Caps the count at 60 and stops the timer. The tick that exceeds 60 reports 100 and is
		// the last one.
		if (owner.elapsedCount > 60.0F) {
			owner.elapsedCount = 60.0F;
			owner.uiTimer.cancel();
		}
		owner.uiHandler.post(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = progress;
				owner.progressHandler.sendMessage(msg);
			}
		});
	}

}
