/*
 * Pairs an isn with a ctlIdx as a value compared by both fields, so it can be used as a map key;
 * its setters change that value, which moves the hash of a key already stored.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * Identifies a data source: its isn within the component with index ctlIdx.
 */
public class DataSourceKey {
	private int isn;
	private int ctlIdx;

	public DataSourceKey() {
	}

	public DataSourceKey(int ctlIdx, int isn) {
		this.ctlIdx = ctlIdx;
		this.isn = isn;
	}

	public int getIsn() {
		return isn;
	}

	public void setIsn(int isn) {
		this.isn = isn;
	}

	public int getCtlIdx() {
		return ctlIdx;
	}

	public void setCtlIdx(int ctlIdx) {
		this.ctlIdx = ctlIdx;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DataSourceKey))
			return false;
		DataSourceKey other = (DataSourceKey) obj;
		return other.isn == isn && other.ctlIdx == ctlIdx;
	}

	@Override
	public int hashCode() {
		// Example: ctlIdx 2 and isn 5 hash to 2*31+5 = 67.
		return ctlIdx * 31 + isn;
	}
}
