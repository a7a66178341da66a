package com.torrazo.richclient.cache;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * How the client caches the server's files: on or off, the size limit, and the encryption of the cached files.
 */
public class CacheSettings {
	/**
	 * Defaults are caching on, no size limit, and encryption off.
	 */
	private boolean enabled = true;
	private int limit;
	private byte[] encryptionKey;
	private boolean encryptionDisabled = true;

	/**
	 * @param enabled whether files are cached
	 * @param limit the size limit of the cache in KB (0: no limit)
	 */
	public void configure(boolean enabled, int limit) {
		this.enabled = enabled;
		this.limit = limit;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getLimit() {
		return limit;
	}

	/** Cached files are encrypted with the given 16-byte key; null leaves them plain. */
	public void setEncryptionKey(byte[] key) {
		this.encryptionKey = key;
		// A null key turns encryption off; any other key turns it on.
		this.encryptionDisabled = key == null;
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	public boolean isEncryptionDisabled() {
		return encryptionDisabled;
	}

	public boolean isEncryptionEnabled() {
		// Encryption needs both the flag and a key.
		return !encryptionDisabled && encryptionKey != null;
	}

	public byte[] encrypt(byte[] data) throws Exception {
		// Without a key, the SecretKeySpec fails. AES accepts only 16, 24 or 32 byte keys. Padding
		// always grows the output to the next multiple of 16: 20 bytes become 32, and 16 bytes
		// become 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"));
		return cipher.doFinal(data);
	}
}
