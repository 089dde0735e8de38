/*
 * Cancels each request while the environment reports all-closed, and otherwise passes it on;
 * scheduling callbacks are ignored.
 */
package qrom.component.wup.wupswitch;

import qrom.component.wup.QRomWupEnvironment;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.interceptor.Interception;
import qrom.component.wup.interceptor.WupInterceptor;

public class WupClosedInterceptor implements WupInterceptor {

	@Override
	public final Interception.Result intercept(long id, Object wupObject, Interception.Callback callback) {
		Interception.Result intercept = null;
		// The switch is checked again on every call, so a change applies from the next request.
		if (QRomWupEnvironment.getInstance(
				ContextHolder.getApplicationContextForSure()).isAllClosed()) {
			intercept = new Interception.Result(Interception.ResultType.E_CANCEL);
			// A cancelled request carries this error code and message to the caller.
			intercept.errorCode = -16;
			intercept.errorMessage = "wup closed!";
		} else {
			intercept = Interception.PASS;
		}
		return intercept;
	}

	@Override
	public final void onSchedule(long id) {
	}

	@Override
	public final String getName() {
		return WupClosedInterceptor.class.getSimpleName();
	}
}
