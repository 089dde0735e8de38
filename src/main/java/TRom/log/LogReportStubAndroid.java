/*
 * Client-side stub for a remote service reached through WUP calls, with request and reply carried
 * in a UniPacket. getTicketAsync checks its arguments, builds an AsyncGetTicketMethod for the
 * "getTicket" function, sets the request and starts it. The base method classes put the request
 * under the key "req" and read back a return code under "" and a reply under "rsp". The async
 * variants wrap the outcome in a result object and pass it to a callback. The sync variants
 * release a semaphore on either outcome and keep the error. The report-log classes mirror the
 * ticket classes.
 */
package TRom.log;

import com.qq.jce.wup.UniPacket;

import java.util.concurrent.Semaphore;

import qrom.component.wup.apiv2.AsyncWupMethod;
import qrom.component.wup.apiv2.AsyncWupOption;
import qrom.component.wup.apiv2.WupBaseResult;
import qrom.component.wup.apiv2.WupException;
import qrom.component.wup.apiv2.WupHandle;

public class LogReportStubAndroid {
	private String serviceName;

	public LogReportStubAndroid(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * Checks the callback, then the option, then the request, and throws IllegalArgumentException
	 * for the first null before any call is started. The returned WupHandle wraps the running
	 * method.
	 */
	public WupHandle getTicketAsync(GetTicketReq inReq,
			IGetTicketCallback getTicketCallback, AsyncWupOption option)
			throws WupException {
		if (getTicketCallback == null) {
			throw new IllegalArgumentException(
					"getTicketCallback should not be null");
		}
		if (option == null) {
			throw new IllegalArgumentException("option should not be null");
		}
		if (inReq == null) {
			throw new IllegalArgumentException("inReq should not be null");
		}
		AsyncGetTicketMethod method = new AsyncGetTicketMethod(getServiceName(),
				option, getTicketCallback);
		// The request is set before start() so that fillReqUniPacket finds it when the outgoing
		// packet is filled.
		method.setReq(inReq);

		method.start();
		return new WupHandle(method);
	}

	private static class SyncReportLogMethod extends
			LogReportStubAndroid.ReportLogBaseMethod {
		private Semaphore semaphore;
		private WupException error;

		protected void handleFinished() {
			this.semaphore.release();
		}

		/**
		 * The exception is stored before the release, so a thread woken by the semaphore already
		 * sees it.
		 */
		protected void handleError(int errorCode, String errorMsg) {
			this.error = new WupException(errorCode, errorMsg);
			this.semaphore.release();
		}
	}

	private static class AsyncReportLogMethod extends
			LogReportStubAndroid.ReportLogBaseMethod {
		private LogReportStubAndroid.IReportLogCallback callback;

		/**
		 * An error result carries only the code and message, with no request, reply or return
		 * code.
		 */
		protected void onError(int errorCode, String errorMsg) {
			this.callback.onReportLogCallback(new LogReportStubAndroid.ReportLogResult(
					errorCode, errorMsg));
		}

		/**
		 * Copies the request, the decoded reply and the return code from the finished call into a
		 * single result for the callback.
		 */
		protected void onFinished() {
			LogReportStubAndroid.ReportLogResult result = new LogReportStubAndroid.ReportLogResult();
			result.setReq(getReq());
			result.setRsp(getRsp());
			result.setRet(getRet());
			this.callback.onReportLogCallback(result);
		}
	}

	private static abstract class ReportLogBaseMethod extends AsyncWupMethod {
		ReportLogReq req;
		ReportLogRsp rsp;
		int ret;

		public ReportLogReq getReq() {
			return this.req;
		}

		public ReportLogRsp getRsp() {
			return this.rsp;
		}

		public int getRet() {
			return this.ret;
		}

		protected void fillReqUniPacket(UniPacket uniPacket) {
			uniPacket.put("req", this.req);
		}

		/**
		 * With UniPacket v3, getByClass decodes each value against a template: Integer 0 for the
		 * return code under key "", and a fresh ReportLogRsp for "rsp". Otherwise the untyped get
		 * results are cast directly.
		 */
		protected void fillFieldsByUniPacket(UniPacket uniPacket) {
			if (this.mWupOption.isUseUniPacketV3()) {
				this.ret = uniPacket.getByClass("",
						Integer.valueOf(0)).intValue();
				this.rsp = uniPacket.getByClass("rsp",
						new ReportLogRsp());
			} else {
				this.ret = ((Integer) uniPacket.get("")).intValue();
				this.rsp = ((ReportLogRsp) uniPacket.get("rsp"));
			}
		}

		protected ReportLogBaseMethod() {
			super(null, null, null);
		}
	}

	/**
	 * Each setter returns this so that calls can be chained, as onFinished does.
	 */
	public static class ReportLogResult extends WupBaseResult {
		ReportLogReq req;
		ReportLogRsp rsp;
		int ret;

		public ReportLogResult() {
		}

		public ReportLogResult(int errorCode, String errorMsg) {
			super(errorCode, errorMsg);
		}

		public LogReportStubAndroid.ReportLogResult setReq(
				ReportLogReq argReq) {
			this.req = argReq;
			return this;
		}

		public LogReportStubAndroid.ReportLogResult setRsp(
				ReportLogRsp argRsp) {
			this.rsp = argRsp;
			return this;
		}

		public LogReportStubAndroid.ReportLogResult setRet(int argRet) {
			this.ret = argRet;
			return this;
		}
	}

	public static abstract interface IReportLogCallback {
		public abstract void onReportLogCallback(
				LogReportStubAndroid.ReportLogResult paramReportLogResult);
	}

	private static class SyncGetTicketMethod extends
			LogReportStubAndroid.GetTicketBaseMethod {
		private Semaphore semaphore;
		private WupException error;

		protected void handleFinished() {
			this.semaphore.release();
		}

		/**
		 * Records the failure as a WupException and then releases the semaphore. A thread waiting
		 * on it can then check error to tell a failure from a normal finish.
		 */
		protected void handleError(int errorCode, String errorMsg) {
			this.error = new WupException(errorCode, errorMsg);
			this.semaphore.release();
		}

		protected SyncGetTicketMethod() {
			super(null, null);
		}
	}

	private static class AsyncGetTicketMethod extends
			LogReportStubAndroid.GetTicketBaseMethod {
		private LogReportStubAndroid.IGetTicketCallback callback;

		public AsyncGetTicketMethod(String serviceName,
				AsyncWupOption wupOption,
				LogReportStubAndroid.IGetTicketCallback getTicketCallback) {
			super(serviceName, wupOption);
			this.callback = getTicketCallback;
		}

		/**
		 * The request id is copied into the error result as well, so the callback can match a
		 * failure to the call that caused it.
		 */
		protected void onError(int errorCode, String errorMsg) {
			LogReportStubAndroid.GetTicketResult result = new LogReportStubAndroid.GetTicketResult(
					errorCode, errorMsg);
			result.setRequestId(getRequestId());
			this.callback.onGetTicketCallback(result);
		}

		/**
		 * Builds a success result with the request id, the sent request, the decoded GetTicketRsp
		 * and the server's return code, then hands it to the callback.
		 */
		protected void onFinished() {
			LogReportStubAndroid.GetTicketResult result = new LogReportStubAndroid.GetTicketResult();
			result.setRequestId(getRequestId());
			result.setReq(getReq());
			result.setRsp(getRsp());
			result.setRet(getRet());
			this.callback.onGetTicketCallback(result);
		}
	}

	private static abstract class GetTicketBaseMethod extends AsyncWupMethod {
		GetTicketReq req;
		GetTicketRsp rsp;
		int ret;

		public GetTicketBaseMethod(String serviceName, AsyncWupOption option) {
			// Binds every subclass instance to the remote function "getTicket" on the given
			// service.
			super(serviceName, "getTicket", option);
		}

		public GetTicketReq getReq() {
			return this.req;
		}

		public void setReq(GetTicketReq req) {
			this.req = req;
		}

		public GetTicketRsp getRsp() {
			return this.rsp;
		}

		public int getRet() {
			return this.ret;
		}

		protected void fillReqUniPacket(UniPacket uniPacket) {
			uniPacket.put("req", this.req);
		}

		/**
		 * Same decoding as the report-log variant, but the template for "rsp" is a new
		 * GetTicketRsp. On the v3 path the Integer 0 template for key "" is handed to getByClass
		 * together with the key.
		 */
		protected void fillFieldsByUniPacket(UniPacket uniPacket) {
			if (this.mWupOption.isUseUniPacketV3()) {
				this.ret = uniPacket.getByClass("",
						Integer.valueOf(0)).intValue();
				this.rsp = uniPacket.getByClass("rsp",
						new GetTicketRsp());
			} else {
				this.ret = ((Integer) uniPacket.get("")).intValue();
				this.rsp = ((GetTicketRsp) uniPacket.get("rsp"));
			}
		}
	}

	/**
	 * Success results are filled through the chained setters. Error results are built with the
	 * code-and-message constructor and leave req, rsp and ret unset, so ret stays 0.
	 */
	public static class GetTicketResult extends WupBaseResult {
		GetTicketReq req;
		GetTicketRsp rsp;
		int ret;

		public GetTicketResult() {
		}

		public GetTicketResult(int errorCode, String errorMsg) {
			super(errorCode, errorMsg);
		}

		public LogReportStubAndroid.GetTicketResult setReq(
				GetTicketReq argReq) {
			this.req = argReq;
			return this;
		}

		public GetTicketRsp getRsp() {
			return this.rsp;
		}

		public LogReportStubAndroid.GetTicketResult setRsp(
				GetTicketRsp argRsp) {
			this.rsp = argRsp;
			return this;
		}

		public int getRet() {
			return this.ret;
		}

		public LogReportStubAndroid.GetTicketResult setRet(int argRet) {
			this.ret = argRet;
			return this;
		}
	}

	public static abstract interface IGetTicketCallback {
		/**
		 * Receives one GetTicketResult for each finished async call, whether it succeeded or
		 * failed.
		 */
		public abstract void onGetTicketCallback(GetTicketResult getTicketResult);
	}
}
