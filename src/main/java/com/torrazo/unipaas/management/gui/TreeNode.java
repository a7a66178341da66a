package com.torrazo.unipaas.management.gui;

/**
 * A node of the browsed path kept by a {@link ControlLayout}.<br>
 * Children are kept as a linked list of siblings under their parent.
 */
public class TreeNode {
	public int id; // node index, unique in its layout
	public TreeNode parent; // the node this one was opened from
	public TreeNode upperNode; // the node above on the path to the root
	public TreeNode firstChild;
	public TreeNode nextSibling;
	public TreeNode prevSibling;
	public int level;

	/**
	 * @param layout
	 *           the layout that numbers the node
	 * @param aParent
	 *           parent node, null for the root
	 * @param aLastNode
	 *           sibling to insert after, null to add as the first child
	 */
	public TreeNode(ControlLayout layout, TreeNode aParent, TreeNode aLastNode) {
		// The layout numbers the node first, so even the root gets an id.
		id = layout.nextNodeId();
		parent = aParent;
		// upperNode starts as the parent; both fields are public and may be set apart later.
		upperNode = aParent;
		// The root is level 0, its children 1, their children 2.
		level = aParent == null ? 0 : aParent.level + 1;
		if (aParent != null)
			aParent.linkChild(this, aLastNode);
	}

	/**
	 * Links a child after the given sibling, or first when the sibling is null.
	 */
	final void linkChild(TreeNode child, TreeNode after) {
		// Inserted first: the old first child becomes the second and points back to the new one.
		if (after == null) {
			child.nextSibling = firstChild;
			if (firstChild != null)
				firstChild.prevSibling = child;
			firstChild = child;
		} else {
			// after must already be a child of this node; nothing checks it, and firstChild is
			// left alone.
			child.nextSibling = after.nextSibling;
			child.prevSibling = after;
			if (after.nextSibling != null)
				after.nextSibling.prevSibling = child;
			after.nextSibling = child;
		}
	}

	/**
	 * Removes this node from its parent's children.
	 */
	final void unlink() {
		// A node with no previous sibling is its parent's first child, so the parent's head moves
		// to the next one.
		if (prevSibling != null)
			prevSibling.nextSibling = nextSibling;
		else if (parent != null)
			parent.firstChild = nextSibling;
		if (nextSibling != null)
			nextSibling.prevSibling = prevSibling;
		// parent, children and level are kept, so the node and its subtree can be linked again.
		prevSibling = null;
		nextSibling = null;
	}

	/**
	 * Visits this node and its descendants in pre-order, until the visitor stops.
	 * 
	 * @return false when the visitor stopped
	 */
	public boolean traverse(NodeVisitor visitor) {
		return traverse(visitor, 0);
	}

	private boolean traverse(NodeVisitor visitor, int index) {
		visitor.visit(this, index);
		// A stop set in visit skips the children and this node's afterVisit.
		if (visitor.stopped)
			return false;
		int childIndex = 0;
		for (TreeNode child = firstChild; child != null; child = child.nextSibling) {
			// Children are numbered from 0 in sibling order; the node traversal starts from gets
			// index 0.
			if (!child.traverse(visitor, childIndex++))
				return false;
		}
		visitor.afterVisit(this, index);
		// A stop set in afterVisit also ends the traversal of the later siblings.
		return !visitor.stopped;
	}
}
