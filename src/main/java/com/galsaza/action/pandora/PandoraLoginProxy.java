/*
 * Logs a Pandora source in by sending the DLNA service a playlist XML that carries the
 * credentials, then polls until the login is reported. login hands the XML to the provider's
 * loadQueueItems. Once that call answers, a background thread browses the Pandora queue every two
 * seconds and treats a markSearch value that is neither blank nor "0" as success. A missing
 * provider, a failed browse, or sixty seconds without success ends the polling with onLoginError.
 * queryPandoraQueue is a single, direct browse of the same queue.
 */
package com.galsaza.action.pandora;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraLoginProxy {
	
	final String serviceName = "Pandora";

	/**
	 * The timeout is reported from the polling thread, so the listener must not assume it runs on
	 * the caller's thread.
	 */
	public void login(String account, String pwd, String http_proxy, final IPandoraLoginListener listener) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance
				.getDlnaServiceProvider();

		if(dlnaProvider == null) {
			if (listener != null)
				listener.onLoginError(new Exception("dlna service is null"));
			return;
		}
		
		dlnaProvider.loadQueueItems(buildLoginXml(account, pwd, http_proxy), new IDlnaQueryListener() {
			
			@Override
			public void onResult(@SuppressWarnings("rawtypes") Map report) {
				// The load result itself is ignored; reaching onResult only starts the polling
				// that confirms the login.
				BrowTotalQueueThread thread = new BrowTotalQueueThread(listener);
				thread.start();
			}
			
			@Override
			public void onError(Throwable e) {
				if(listener != null)
					listener.onLoginError(e);
			}
		});
	}

	/**
	 * Only the proxy, username and password vary; the list name, search host and zero-valued
	 * fields are fixed.
	 */
	private String buildLoginXml(String account, String pwd, String http_proxy) {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\"?>");
		builder.append("<PlayList>");
		builder.append("<ListName>").append("Pandora").append("</ListName>");
		builder.append("<ListInfo>");
		builder.append("<TrackNumber>").append("0").append("</TrackNumber>");
		builder.append("<SearchUrl>").append("tuner.pandora.com").append("</SearchUrl>");
		builder.append("<Quality>").append("0").append("</Quality>");
		builder.append("<UpdateTime>").append("0").append("</UpdateTime>");
		builder.append("<Http_proxy>").append(escapeXml(http_proxy)).append("</Http_proxy>");
		builder.append("<Login_username>").append(escapeXml(account)).append("</Login_username>");
		builder.append("<Login_password>").append(escapeXml(pwd)).append("</Login_password>");
		builder.append("</ListInfo>");
		builder.append("</PlayList>");
		
		String xml = builder.toString();
		return xml;
	}

	// Keeps user input from breaking out of the XML element it is placed in
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// The ampersand is replaced first so that entities added by the later replacements are not
		// escaped again: "a<b" becomes "a&lt;b", whereas replacing & last would give "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void queryPandoraQueue(DlnaServiceProvider.IQueryPandoraQueue iListener) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance
				.getDlnaServiceProvider();
		if(dlnaProvider == null) {
			if(iListener != null)
				iListener.onFailure(new IllegalArgumentException(" dlna service provider is null"));
			return;
		}
		
		dlnaProvider.browsePandoraQueue(iListener);
	}
	
	public interface IPandoraLoginListener {
		void onLoginSuccess(Object item);
		
		void onLoginError(Throwable e);
	}

	private class BrowTotalQueueThread extends Thread {
		private boolean running = true;
		private long startTime = 0;
		/**
		 * Checked before each poll; with a two-second sleep between polls this allows about thirty
		 * attempts.
		 */
		private long timeoutMillis = 60* 1000;
		private long now = 0;
		IPandoraLoginListener listener;

		public BrowTotalQueueThread(IPandoraLoginListener iListener) {
			this.listener = iListener;
		}

		public void stopBrowsing() {
			running = false;
		}

		@Override
		public void run() {
			super.run();

			startTime = System.currentTimeMillis();
			while (true) {
				now = System.currentTimeMillis();
				if (now - startTime > timeoutMillis) {
					stopBrowsing();
					if(listener != null)
						listener.onLoginError(new Exception("time out"));
					break;
				}
				checkLogin();
				// An interrupt only cuts the current sleep short; the loop keeps going until
				// running is cleared or the timeout passes.
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// running is checked after the sleep, so a callback that stopped browsing ends the
				// loop on the next pass.
				if (!running) {
					break;
				}
			}
		}

		private void checkLogin() {
			DlnaServiceProvider dlnaProvider = WAApplication.instance
					.getDlnaServiceProvider();
			
			if(dlnaProvider == null) {
				if(listener != null)
					listener.onLoginError(new Exception("dlna service is null"));
				stopBrowsing();
				return;
			}
			
			dlnaProvider.browsePandoraQueue(new DlnaServiceProvider.IQueryPandoraQueue() {
				
				@Override
				public void onFailure(Throwable error) {
					LogsUtil.logError(serviceName, "browse total queue onfailed ");
					stopBrowsing();
					
					if(listener != null)
						listener.onLoginError(new Exception("browseTotalExpired"));
				}
				
				@Override
				public void onSuccess(SourceItemPandora item) {
					String isLoginOK = item.markSearch;

					// A blank or "0" markSearch means not logged in yet, so nothing is reported
					// and the next poll tries again.
					if (!isLoginOK.trim().equals("0")
							&& isLoginOK.trim().length() > 0) {
						stopBrowsing();
						LogsUtil.logError(serviceName, "browse total queue isLoginOK ");
						if(listener != null)
							listener.onLoginSuccess(item);
					}
				}
			});
		}
	}
}
