package com.torrazo.unipaas.management.gui;

/**
 * Visitor of the nodes of a {@link ControlLayout}; setting {@link #stopped} ends the traversal.
 */
public abstract class NodeVisitor {
	protected final ControlLayout layout;
	/**
	 * Setting it in visit skips that node's children, its afterVisit and the afterVisit of every
	 * ancestor.
	 */
	public boolean stopped;

	protected NodeVisitor(ControlLayout layout) {
		this.layout = layout;
	}

	/**
	 * Called before the children of the node are visited.
	 * 
	 * @param aNode
	 * @param aIndex
	 *           index of the node among its siblings
	 */
	public abstract void visit(TreeNode aNode, int aIndex);

	/**
	 * Called after the children of the node were visited.
	 */
	public abstract void afterVisit(TreeNode aNode, int aIndex);
}
