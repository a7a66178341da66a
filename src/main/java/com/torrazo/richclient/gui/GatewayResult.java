package com.torrazo.richclient.gui;

import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.gui.NodeVisitor;
import com.torrazo.unipaas.management.gui.TreeNode;

/**
 * Visitor that positions the navigator on the first node it visits.
 */
public class GatewayResult extends NodeVisitor {
	private final TreeNavigator navigator;

	public GatewayResult(TreeNavigator navigator, ControlLayout layout) {
		super(layout);
		this.navigator = navigator;
	}

	@Override
	public void visit(TreeNode aNode, int aIndex) {
		// Setting stopped ends the walk here, so only the first node visited moves the navigator,
		// to that node's id.
		navigator.goToIndex(aNode.id);
		stopped = true;
	}

	@Override
	public void afterVisit(TreeNode aNode, int aIndex) {
		// nothing is left to do once the children were visited
	}
}
