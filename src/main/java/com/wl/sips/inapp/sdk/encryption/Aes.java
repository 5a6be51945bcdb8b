/*
 * Provides AES helpers that make random keys and IVs, serialize and encrypt objects, encrypt text
 * and decrypt Base64 text, all through the cipher built in aesCipher. Each public encrypt or
 * decrypt method catches its checked crypto and I/O exceptions, prints them and returns null
 * instead of throwing. encrypt(Object, ...) puts the IV in front of its output, while
 * decryptWithAES expects Base64 of cipher text alone, which is what encrypt(String, byte[])
 * produces.
 */
package com.wl.sips.inapp.sdk.encryption;

import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.ByteArrayBuffer;

public class Aes {

	private final String ALGORITHM = "AES";
	private final String PROVIDER = "BC";
	/**
	 * 16 bytes gives a 128-bit AES key, and the 16-byte IV matches the AES block size.
	 */
	private final int KEY_LENGTH = 16;
	private final int IV_LENGTH = 16;

    public byte[] generateKey() {
        return secureRandomBytes(KEY_LENGTH);
    }

    public byte[] generateIV() {
        return secureRandomBytes(IV_LENGTH);
    }
	
	/**
	 * Serializes the payload, encrypts it and returns the IV followed by the
	 * cipher text, Base64 encoded.
	 */
	public String encrypt(Object payload, byte[] encryptionKey, byte[] initializationVector) {
		SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, ALGORITHM);
		Cipher cipherOut = aesCipher();
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ObjectOutput objectOut = null;
		try {
			// Java serialization writes a stream header before the object. A payload that isn't
			// Serializable raises an IOException here, which ends in a null result.
			objectOut = new ObjectOutputStream(bOut);
			objectOut.writeObject(payload);

			byte[] payloadByteArray = bOut.toByteArray();
			cipherOut.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(initializationVector));
			byte[] encrypted = cipherOut.doFinal(payloadByteArray);

			// The output is the IV followed by the cipher text. For example, a 16-byte IV and 48
			// bytes of cipher text give a 64-byte buffer, which Base64 turns into 88 characters. A
			// reader must split off the first 16 bytes as the IV.
			ByteArrayBuffer output = new ByteArrayBuffer(encrypted.length + initializationVector.length);
			output.append(initializationVector, 0, initializationVector.length);
			output.append(encrypted, 0, encrypted.length);

			return new String(Base64.encode(output.toByteArray()));		
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
			// Close failures are swallowed so they cannot replace the result already returned from
			// the try block.
			try {
				if(objectOut != null) objectOut.close();
			} catch (IOException ex) {
			}
			try {
				bOut.close();
			} catch (IOException ex) {
			}
		}		
		return null;
	}


    public String encrypt(String clearText, byte[] encryptionKey) {
		SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, ALGORITHM);
		Cipher cipherOut = aesCipher();		
		try {
			cipherOut.init(Cipher.ENCRYPT_MODE, skeySpec);						
			// getBytes uses the platform default charset. decryptWithAES rebuilds the text with
			// new String, so it must run under the same default to get the same text back.
			byte[] encrypted = cipherOut.doFinal(clearText.getBytes());
			return new String(Base64.encode(encrypted));						
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Cipher aesCipher(){
		
		try {
			// The transformation is only the algorithm name, so the mode and padding are the BC
			// provider's defaults for that name.
			return Cipher.getInstance(ALGORITHM, PROVIDER);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
	
		// Reached when the provider or transformation is not available, and the caller then gets
		// null.
		return null;
	}


	private byte[] secureRandomBytes(int length) {
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	public String decryptWithAES(String aesCipher, byte[] aesKey){
		String decrypted = null;
		Cipher cipher = aesCipher();
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, ALGORITHM);
		try {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// The input is decoded as cipher text only. A string from encrypt(Object, ...) carries
			// a 16-byte IV prefix that this method does not strip.
			byte[]  decryptedBytes = cipher.doFinal(Base64.decode(aesCipher));
			decrypted = new String(decryptedBytes);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Stays null when the key is rejected or the data fails to decrypt.
		return decrypted;		
	}	
}
