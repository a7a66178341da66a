package com.torrazo.richclient.local.data.gateways.storage;

import com.torrazo.util.BlobType;

/**
 * Base of the storage converters: the storage type a converter serves.
 */
public abstract class ConverterBase {
	/**
	 * Subclasses set this; StorageConverter keys its converters by it, one per type.
	 */
	protected BlobType storageType;

	public BlobType getStorageType() {
		return storageType;
	}
}
