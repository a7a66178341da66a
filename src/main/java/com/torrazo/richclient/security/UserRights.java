package com.torrazo.richclient.security;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The rights the server grants the logged-in user, as the comma separated list it sends.
 */
public class UserRights {
	private final Set<String> rights = new HashSet<String>();

	public synchronized void parse(String list) {
		// Each parse replaces the rights; a null list leaves none.
		rights.clear();
		if (list == null) {
			return;
		}
		// Entries are trimmed and blank ones dropped: " a, ,b" gives a and b.
		for (String right : list.split(",")) {
			if (right.trim().length() > 0) {
				rights.add(right.trim());
			}
		}
	}

	public synchronized Set<String> getRights() {
		// A snapshot: later parses don't change the returned set.
		return Collections.unmodifiableSet(new HashSet<String>(rights));
	}
}
