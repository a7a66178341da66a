package com.torrazo.richclient.gui;

import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.gui.TreeNode;

/**
 * A node of the {@link TreeNavigator}: holds the id of the record it stands for.
 */
public class GatewayRequest extends TreeNode {
	public int value; // record id

	/**
	 * value stays 0 until the caller sets the record id.
	 */
	public GatewayRequest(TreeNavigator navigator, ControlLayout layout, TreeNode aParent, TreeNode aLastNode) {
		super(layout, aParent, aLastNode);
	}
}
