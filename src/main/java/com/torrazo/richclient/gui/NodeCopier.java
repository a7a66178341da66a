package com.torrazo.richclient.gui;

import com.torrazo.unipaas.management.gui.NodeVisitor;
import com.torrazo.unipaas.management.gui.TreeNode;

/**
 * Visitor that registers every visited node, with its record id, in another navigator.
 */
public class NodeCopier extends NodeVisitor {
	private final TreeNavigator target;

	public NodeCopier(TreeNavigator source, TreeNavigator target) {
		super(source);
		this.target = target;
	}

	@Override
	public void visit(TreeNode aNode, int aIndex) {
		// The cast needs every node of the source to be a GatewayRequest; its id is mapped to the
		// record id it holds.
		target.registerNode(aNode);
		target.registerIndex(aNode.id, ((GatewayRequest) aNode).value);
	}

	@Override
	public void afterVisit(TreeNode aNode, int aIndex) {
		// nothing is left to do once the children were visited
	}
}
