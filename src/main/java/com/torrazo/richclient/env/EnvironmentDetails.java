/*
 * Holds the environment settings of one component, tied to the environment data it was made for.
 * Every field is read and written only through package-private final accessors, so only classes of
 * this package fill it or read it. No setter checks a range or rejects null.
 */
package com.torrazo.richclient.env;

/**
 * the environment settings that belong to one component (date mode, century, idle time, project folder...)
 */
class EnvironmentDetails {
	private final EnvironmentData environment;
	private int compIdx;
	/**
	 * Defaults until a setter replaces them: date mode 'E' and century 1920; compIdx and idleTime
	 * start at 0.
	 */
	private char dateMode = 'E';
	private int century = 1920;
	private int idleTime;
	private boolean updateInQueryMode;
	private boolean createInModifyMode;
	/**
	 * Null until setProjDir is called, so readers must allow for a missing folder.
	 */
	private String projDir;

	EnvironmentDetails(EnvironmentData environment) {
		this.environment = environment;
	}

	final EnvironmentData getEnvironment() {
		return environment;
	}

	final int getCompIdx() {
		return compIdx;
	}

	final void setCompIdx(int compIdx) {
		this.compIdx = compIdx;
	}

	final char getDateMode() {
		return dateMode;
	}

	final void setDateMode(char dateMode) {
		this.dateMode = dateMode;
	}

	final int getCentury() {
		return century;
	}

	final void setCentury(int century) {
		this.century = century;
	}

	final int getIdleTime() {
		return idleTime;
	}

	final void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	final boolean allowUpdateInQueryMode() {
		return updateInQueryMode;
	}

	final void setUpdateInQueryMode(boolean value) {
		updateInQueryMode = value;
	}

	final boolean allowCreateInModifyMode() {
		return createInModifyMode;
	}

	final void setCreateInModifyMode(boolean value) {
		createInModifyMode = value;
	}

	final String getProjDir() {
		return projDir;
	}

	final void setProjDir(String projDir) {
		this.projDir = projDir;
	}
}
