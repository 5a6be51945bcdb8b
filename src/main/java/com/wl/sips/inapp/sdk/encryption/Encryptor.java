package com.wl.sips.inapp.sdk.encryption;

import com.wl.sips.inapp.sdk.exception.TechnicalException;

import org.bouncycastle.util.encoders.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Encrypts request data for the server: the data with a fresh AES key, and that key with the
 * server's RSA public key.
 */
public class Encryptor {

	private final PublicKey publicKey;

	/**
	 * @param sipsPublicKey the Base64 of the server's X.509-encoded RSA public key
	 */
	public Encryptor(String sipsPublicKey) throws TechnicalException {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(sipsPublicKey)));
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new TechnicalException("Invalid public key: " + e.getMessage());
		}
	}

	/**
	 * Returns the Base64 AES cipher text of the data at index 0, and the Base64 of the
	 * RSA-encrypted AES key at index 1.
	 */
	public List<String> encrypt(String data) throws TechnicalException {
		Aes aes = new Aes();
		byte[] key = aes.generateKey();
		String encryptedData = aes.encrypt(data, key);
		if (encryptedData == null) {
			throw new TechnicalException("AES encryption failed");
		}
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey);
			List<String> result = new ArrayList<String>();
			result.add(encryptedData);
			result.add(new String(Base64.encode(rsa.doFinal(key))));
			return result;
		} catch (GeneralSecurityException e) {
			throw new TechnicalException("RSA encryption failed: " + e.getMessage());
		}
	}
}
