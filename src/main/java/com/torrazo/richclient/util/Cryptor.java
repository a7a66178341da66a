package com.torrazo.richclient.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the client's messages to the server (the handshake data, client logs, passwords) and decrypts them.
 * <p>
 * AES-128 in CBC mode with PKCS#5 padding; the key is the first 16 bytes of the SHA-256 digest of the UTF-8
 * bytes of {@link #PASSPHRASE}. The text's UTF-8 bytes are encrypted under a random 16-byte IV; the result is
 * the standard Base64 text (no line breaks) of IV followed by the cipher text.
 */
public final class Cryptor {
	public static final String PASSPHRASE = "MgRichClient";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom RANDOM = new SecureRandom();

	private Cryptor() {
	}

	public static String encrypt(String text) {
		if (text == null)
			return null;
		try {
			// A fresh IV per call, so the same text encrypts differently each time; decrypt reads
			// it back from the first 16 bytes.
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
			byte[] all = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, all, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
			// For example, 5 text bytes pad to one 16-byte block; with the IV that is 32 bytes, 44
			// Base64 characters.
			return java.util.Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/** @throws IllegalArgumentException when the text isn't one that encrypt made */
	public static String decrypt(String encrypted) {
		if (encrypted == null)
			return null;
		try {
			// The MIME decoder skips line breaks and other characters outside Base64, so wrapped
			// text decodes too.
			byte[] all = java.util.Base64.getMimeDecoder().decode(encrypted.trim());
			// 16 bytes or fewer leave no cipher text after the IV.
			if (all.length <= IV_LENGTH)
				throw new IllegalArgumentException("Not an encrypted text");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), UTF8);
		} catch (GeneralSecurityException e) {
			// A wrong key or bad padding ends here; malformed Base64 already threw
			// IllegalArgumentException from the decoder.
			throw new IllegalArgumentException("Decryption failed", e);
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		// Derived again on each call; the first 16 digest bytes make an AES-128 key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes(UTF8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
