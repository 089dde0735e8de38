/*
 * Holds an X509TrustManager that hands each server and client chain check to the platform's
 * default X509 trust manager, so a chain passes only if the system trust store accepts it.
 * getAcceptedIssuers returns null instead of an issuer list.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SignupPOST {

	private static TrustManager trustManager = new X509TrustManager() {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			systemTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			systemTrustManager().checkClientTrusted(chain, authType);
		}
	};

	// Looks up the platform's default certificate validation
	private static X509TrustManager systemTrustManager() throws CertificateException {
		// Builds a new factory on every call. A null KeyStore makes init use the system default
		// trust store, and the first X509TrustManager found is returned. Security errors, and the
		// case with no X509 manager, are thrown as CertificateException.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

}
