/*
 * Checks TreeNavigator's tree of nodes: insertAt creates the root, insertChild attaches children
 * at a level, and nextIndex walks the tree depth first, parents before children. The first two
 * tests pass a null task because they only need the tree itself. The third test gives the
 * navigator a task whose form reports one node as missing, so handleNoRecord has to skip it.
 */
package com.torrazo.richclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.gui.SearchResult;
import com.torrazo.unipaas.management.gui.TreeNode;

import org.junit.Test;

public class TreeNavigatorTest {

	@Test
	public void nodesAreBrowsedInTreeOrderAndRemovedChildrenMoveUp() {
		TreeNavigator tree = new TreeNavigator(null);
		// The third argument, 100, is the root's record id. pathValues shows the same thing in the
		// next test, where a root made with 7 yields 7.
		int root = tree.insertAt(0, 1, 100);
		TreeNode rootNode = tree.findNode(root);
		TreeNode first = tree.insertChild(rootNode, 101, true, false, 1);
		TreeNode second = tree.insertChild(rootNode, 102, true, false, 1);
		TreeNode grandChild = tree.insertChild(first, 103, true, false, 2);

		// A depth-first walk goes root, first, grandChild, second, and then -1 once no node is
		// left.
		assertEquals(first.id, tree.nextIndex(root));
		assertEquals(grandChild.id, tree.nextIndex(first.id));
		assertEquals(second.id, tree.nextIndex(grandChild.id));
		assertEquals(-1, tree.nextIndex(second.id));
		assertEquals(first.id, tree.getRowByRecId(101));

		// After first is removed, its child grandChild moves up to the root and takes first's
		// place ahead of second.
		tree.removeNode(first.id, false, true);

		assertEquals(grandChild.id, tree.nextIndex(root));
		assertEquals(rootNode, grandChild.parent);
		assertEquals(second.id, tree.nextIndex(grandChild.id));
	}

	@Test
	public void pathValuesListTheRecordsFromTheRoot() {
		TreeNavigator tree = new TreeNavigator(null);
		TreeNode root = tree.findNode(tree.insertAt(0, 1, 7));
		TreeNode child = tree.insertChild(root, 8, true, false, 1);

		// The path begins with Integer.MIN_VALUE, then lists the record ids from the root down, 7
		// and then 8, joined by commas.
		assertEquals(Integer.MIN_VALUE + ",7,8", tree.pathValues(child.id));
	}

	@Test
	public void aMissingRecordIsPassedOverToTheNextNodeInMemory() {
		final int[] missing = new int[1];
		final GuiWindow form = new GuiWindow() {
			@Override
			public int getTableIndex(int nodeId) {
				// Only the node flagged in missing reports NOT_FOUND. moveToNode does nothing, so
				// no views are needed.
				return nodeId == missing[0] ? SearchResult.NOT_FOUND.getValue() : 0;
			}

			@Override
			public void moveToNode(int nodeId, boolean setIndex, boolean refreshUI) {
			}
		};
		TreeNavigator tree = new TreeNavigator(new ClientTask(new TaskCancelState(0, null, false)) {
			{
				// The instance initializer attaches the form while the task is being constructed,
				// before the navigator ever uses it.
				createForm(form);
			}
		});
		int root = tree.insertAt(0, 1, 100);
		TreeNode child = tree.insertChild(tree.findNode(root), 101, true, false, 1);
		tree.insertChild(child, 102, true, false, 2);
		missing[0] = child.id;

		// The child is flagged as missing, so starting from the root handleNoRecord passes over it
		// to the next node in memory and returns true.
		assertTrue(tree.handleNoRecord(root));
		assertEquals(2, tree.getIndex()); // the grand child's node is current
	}
}
