/*
 * Builds the "init" command element. Each setter stores one attribute, and the attributes are
 * written in insertion order; passing a null string removes that attribute.
 */
package com.torrazo.richclient.commands.ClientToServer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Client command: the client's settings, sent when the session starts.
 */
public class ClientInitCommand extends ClientToServerCommand {

	public ClientInitCommand() {
		super("init");
	}

	public void setTableMode(String value) {
		setAttribute("tablemode", value);
	}

	public void setAppMode(String value) {
		setAttribute("appmode", value);
	}

	public void setIp(int value) {
		setAttribute("ip", value);
	}

	public void setAdditionalProps(String value) {
		setAttribute("props", value);
	}

	public void setMdiParent(String value) {
		setAttribute("mdiparent", value);
	}

	public void setVersion(String value) {
		setAttribute("version", value);
	}

	/**
	 * Image paths become one comma-joined attribute. A null list drops the attribute, while an
	 * empty list gives an empty value.
	 */
	public void setImagePaths(ArrayList value) {
		setAttribute("images", value == null ? null : join(value));
	}

	public void setListItemsPerCtrl(ArrayList value) {
		setAttribute("listitems", value == null ? null : join(value));
	}

	/**
	 * Joins the string form of each element with commas between them, e.g. [a, b, c] gives
	 * "a,b,c"; a null element appears as "null".
	 */
	private static String join(Collection values) {
		StringBuilder text = new StringBuilder();
		for (Object value : values) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(value);
		}
		return text.toString();
	}
}
