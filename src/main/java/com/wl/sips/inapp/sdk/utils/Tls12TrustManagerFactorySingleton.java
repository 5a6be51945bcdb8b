/*
 * The first getInstance call builds the factory from a fresh, empty key store holding one
 * certificate entry, and every later call returns that same object whatever Context it passes. If
 * the first build throws, instance stays null and the next call tries again.
 * getTrustManagerFactory exposes the factory initialised from that one-entry store.
 */
package com.wl.sips.inapp.sdk.utils;

import android.content.Context;

import com.wl.sips.inapp.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManagerFactory;

/**
 * One TrustManagerFactory per process, trusting the certificate of the raw resource entrust, for
 * the TLS 1.2 connections made on Android API 19 to 21.
 */
public class Tls12TrustManagerFactorySingleton {

	private static Tls12TrustManagerFactorySingleton instance;

	private final TrustManagerFactory trustManagerFactory;

	private Tls12TrustManagerFactorySingleton(Context context)
			throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) initialises an empty store; setCertificateEntry throws
		// KeyStoreException on a store that was never loaded.
		keyStore.load(null, null);
		InputStream in = context.getResources().openRawResource(R.raw.entrust);
		try {
			keyStore.setCertificateEntry("entrust", CertificateFactory.getInstance("X.509").generateCertificate(in));
		} finally {
			// In finally so the resource stream is closed even when the certificate cannot be
			// parsed.
			in.close();
		}
		trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
	}

	/**
	 * Synchronized so two threads making the first call at once cannot both build an instance.
	 */
	public static synchronized Tls12TrustManagerFactorySingleton getInstance(Context context)
			throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
		if (instance == null) {
			instance = new Tls12TrustManagerFactorySingleton(context);
		}
		return instance;
	}

	public TrustManagerFactory getTrustManagerFactory() {
		return trustManagerFactory;
	}
}
