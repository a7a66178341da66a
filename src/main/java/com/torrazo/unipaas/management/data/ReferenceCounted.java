package com.torrazo.unipaas.management.data;

/**
 * an object that is shared and counts who refers to it
 */
public interface ReferenceCounted {
	void addReference();

	void releaseReference();

	/**
	 * True while some added reference has not been released.
	 */
	boolean hasReferences();
}
