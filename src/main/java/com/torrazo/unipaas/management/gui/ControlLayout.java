package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.management.tasks.ManagedTask;

import java.util.Hashtable;

/**
 * The browsed path of a task as a tree of nodes, with the current node and the range of nodes in memory.
 */
public abstract class ControlLayout implements Cloneable {
	public ManagedTask task;
	protected TreeNode root;
	/**
	 * Holds every node of the layout, registered ones included, so that findNode and removeNode
	 * reach them by id.
	 */
	protected Hashtable nodeTable = new Hashtable(); // nodes by id
	protected int nodeCounter;
	protected TreeNode recordPointer; // the current node
	protected NodeRange range;
	protected TreeNode parentRet; // the node to return to when the current one is closed
	private boolean displayEnabled = true;

	protected ControlLayout(ManagedTask task) {
		this.task = task;
	}

	/**
	 * Creates a node of this layout; it is linked under the parent after the last node.
	 */
	protected abstract TreeNode createNode(TreeNode aParent, TreeNode aLastNode);

	/**
	 * Creates a copy of this layout.
	 */
	public abstract ControlLayout duplicate();

	/**
	 * Starts browsing again when the records were read anew.
	 */
	public abstract void refresh();

	/**
	 * @param deleted
	 *           the current record was deleted
	 * @return the index in the data view of the record that becomes current
	 */
	public abstract int getRecOffset(boolean deleted);

	/**
	 * Issued ids start at 1. registerNode raises the counter, so an issued id never repeats a
	 * registered one.
	 */
	final int nextNodeId() {
		return ++nodeCounter;
	}

	/**
	 * Adds an existing node (of a shared structure) to the nodes of this layout.
	 */
	public void registerNode(TreeNode node) {
		nodeTable.put(Integer.valueOf(node.id), node);
		// Keeps the counter at the highest id seen, so that nodes created later do not collide
		// with registered ones.
		if (node.id > nodeCounter)
			nodeCounter = node.id;
	}

	/**
	 * Inserts a node next to a given node.
	 * 
	 * @param aInsertAfter
	 *           id of the node to insert next to, 0 to insert the root
	 * @param aDirect
	 *           non negative to insert after the node, negative before it
	 * @param aMakeCurrent
	 *           make the new node the current one
	 */
	protected TreeNode insertNode(int aInsertAfter, int aDirect, boolean aMakeCurrent) {
		TreeNode near = findNode(aInsertAfter);
		TreeNode node;
		// An unknown id gives a new root when the tree is empty, else the last child of the root.
		// The root itself gets a child: first when aDirect is negative, last otherwise.
		if (near == null)
			node = (root == null) ? insertNode(null, false, false, 0) : insertNode(root, true, false, 1);
		else if (near.parent == null)
			node = insertNode(near, true, aDirect < 0, 1);
		else if (aDirect >= 0)
			node = insertNode(near, false, false, near.level);
		else if (near.prevSibling != null)
			node = insertNode(near.prevSibling, false, false, near.level);
		else
			node = insertNode(near.parent, true, true, near.level);
		if (aMakeCurrent)
			recordPointer = node;
		return node;
	}

	/**
	 * Inserts a node as a child of, or as the next sibling of, the given node.
	 * 
	 * @param aNode
	 *           the node, null to create the root
	 * @param aInsertChild
	 *           add as child of aNode, else after it
	 * @param aAddFirst
	 *           add as first child
	 * @param aLevel
	 *           level of the new node
	 */
	protected TreeNode insertNode(TreeNode aNode, boolean aInsertChild, boolean aAddFirst, int aLevel) {
		TreeNode node;
		if (aNode == null) {
			node = createNode(null, null);
			// A new root takes the old root as its only child; the old root's level is not
			// changed.
			if (root != null) {
				node.firstChild = root;
				root.parent = node;
				root.upperNode = node;
			}
			root = node;
		} else if (aInsertChild) {
			TreeNode last = null;
			// Walks to the last child so the new node is appended after it; with aAddFirst, last
			// stays null.
			if (!aAddFirst)
				for (last = aNode.firstChild; last != null && last.nextSibling != null; last = last.nextSibling)
					;
			node = createNode(aNode, last);
		} else
			node = createNode(aNode.parent, aNode);
		// The caller sets the level; it is not derived from the parent.
		node.level = aLevel;
		registerNode(node);
		return node;
	}

	/**
	 * Removes the node of the current record, which was deleted.
	 * 
	 * @param formState
	 *           the state of the form when the record was deleted
	 */
	public void deleteRecord(int formState) {
		// formState is not used here; with no current node, nothing happens.
		if (recordPointer != null)
			removeNode(recordPointer.id, true, true);
	}

	public TreeNode findNode(int aIndex) {
		return (TreeNode) nodeTable.get(Integer.valueOf(aIndex));
	}

	/**
	 * Removes a node.
	 * 
	 * @param aIndex
	 * @param aWithChildren
	 *           remove its descendants too, else they move up to its parent
	 * @param aResetCurrent
	 *           when the removed node was the current one, its parent becomes current
	 */
	public void removeNode(int aIndex, boolean aWithChildren, boolean aResetCurrent) {
		TreeNode node = findNode(aIndex);
		if (node == null)
			return;
		// Remembered before unlinking, so that promoted children take the removed node's place in
		// order.
		TreeNode after = node.prevSibling;
		node.unlink();
		nodeTable.remove(Integer.valueOf(aIndex));
		for (TreeNode child = node.firstChild; child != null;) {
			TreeNode next = child.nextSibling;
			// Descendants are removed with aResetCurrent false, so only this node is checked
			// against the current one.
			if (aWithChildren)
				removeNode(child.id, true, false);
			else if (node.parent != null) {
				child.unlink();
				child.parent = child.upperNode = node.parent;
				node.parent.linkChild(child, after);
				after = child;
			}
			child = next;
		}
		if (node == root)
			root = aWithChildren ? null : node.firstChild;
		if (aResetCurrent && recordPointer == node)
			recordPointer = node.parent;
	}

	/**
	 * @return id of the node that follows the given one in browsing order, -1 at the end
	 */
	public int nextIndex(int aIndex) {
		TreeNode node = findNode(aIndex);
		if (node == null)
			return -1;
		// Preorder: the first child, else the next sibling of the node or of its nearest ancestor
		// that has one.
		if (node.firstChild != null)
			return node.firstChild.id;
		for (; node != null; node = node.parent)
			if (node.nextSibling != null)
				return node.nextSibling.id;
		return -1;
	}

	/**
	 * Makes the given node the current one.
	 */
	public void goToIndex(int aIndex) {
		TreeNode node = findNode(aIndex);
		// An unknown id leaves the current node as it is.
		if (node != null)
			recordPointer = node;
	}

	/**
	 * Starts browsing from the root again.
	 */
	public void reset() {
		recordPointer = root;
	}

	/**
	 * @return the level of the current node: the number of layers above it
	 */
	public int getIndex() {
		return recordPointer == null ? 0 : recordPointer.level;
	}

	/**
	 * Stops (or resumes) showing the rows while the tree moves through its nodes.
	 */
	public void setDisplayEnabled(boolean enabled) {
		displayEnabled = enabled;
	}

	public boolean isDisplayEnabled() {
		return displayEnabled;
	}
}
