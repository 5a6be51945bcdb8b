/*
 * Combines several X509 trust managers into one that accepts a certificate chain as soon as any
 * member accepts it, trying them in list order. The keystore constructor pairs the platform
 * default trust store with one built from the given keystore, so extra certificates can be trusted
 * alongside the system ones. Static helpers build trust managers from a TrustManagerFactory and
 * wrap the composite in the TrustManager array that SSLContext.init takes.
 */
package com.wl.sips.inapp.sdk.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CompositeX509TrustManager implements X509TrustManager {
	private final List<X509TrustManager> trustManagers;

	public CompositeX509TrustManager(final List<X509TrustManager> trustManagers) {
		// copyOf takes a snapshot, so later changes to the caller's list have no effect. Guava
		// rejects null elements with a NullPointerException.
		this.trustManagers = ImmutableList.copyOf(trustManagers);
	}

	public CompositeX509TrustManager(final KeyStore keyStore) {
		// The default manager is tried first, then the keystore's. If either lookup returns null,
		// ImmutableList.of throws a NullPointerException.
		this.trustManagers = ImmutableList.of(getDefaultTrustManager(), getTrustManager(keyStore));
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
		// A CertificateException from one manager only moves on to the next, and the first success
		// returns. With an empty list the loop never runs and the exception below is thrown.
		for (X509TrustManager trustManager : this.trustManagers) {
			try {
				trustManager.checkClientTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
			}
		}
		throw new CertificateException("None of the TrustManagers trust this certificate chain");
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
		// Same first-accept rule as checkClientTrusted, applied to server chains.
		for (X509TrustManager trustManager : this.trustManagers) {
			try {
				trustManager.checkServerTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
			}
		}
		throw new CertificateException("None of the TrustManagers trust this certificate chain");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Concatenates the issuers of all members in list order. Duplicates are kept.
		ImmutableList.Builder<X509Certificate> builder = ImmutableList.builder();
		for (X509TrustManager trustManager : this.trustManagers) {
			for (X509Certificate x509Certificate : trustManager.getAcceptedIssuers()) {
				builder.add(x509Certificate);
			}
		}
		return Iterables.toArray(builder.build(), X509Certificate.class);
	}

	public static TrustManager[] getTrustManagers(final KeyStore keyStore) {
		return new TrustManager[] { new CompositeX509TrustManager(keyStore) };
	}

	public static X509TrustManager getDefaultTrustManager() {
		// TrustManagerFactory.init with a null keystore loads the platform's default trust store.
		return getTrustManager(null);
	}

	public static X509TrustManager getTrustManager(final KeyStore keyStore) {
		return getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), keyStore);
	}

	public static X509TrustManager getTrustManager(final String algorithm, final KeyStore keyStore) {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
			trustManagerFactory.init(keyStore);
			// A factory may return several kinds of manager; only the first X509TrustManager is
			// taken, or null if there is none.
			return Iterables.getFirst(Iterables.filter(Arrays.asList(trustManagerFactory.getTrustManagers()), X509TrustManager.class), null);
		} catch (NoSuchAlgorithmException e) {
			// On an unknown algorithm or a keystore failure the trace is printed and the method
			// falls through to return null.
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
