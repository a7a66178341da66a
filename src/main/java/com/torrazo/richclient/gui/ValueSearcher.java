/*
 * Finds the first tree node whose record matches a search value, as TreeNavigator.findValue's
 * traversal visitor. For each visited node, the node id is mapped through the form to a data-view
 * table index, and the main control's data field tests the pattern against that row. On a match,
 * the node id is kept and the visitor is marked stopped.
 */
package com.torrazo.richclient.gui;

import com.torrazo.richclient.data.DataElement;
import com.torrazo.unipaas.gui.SearchResult;
import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.gui.NodeVisitor;
import com.torrazo.unipaas.management.gui.TreeNode;
import com.torrazo.util.DataType;

/**
 * This class is used for computing location of item based on values.<br>
 */
public class ValueSearcher extends NodeVisitor {
   private ControlLayout tree;
   private String searchValue;
   private boolean descending;
   private DataType valueType;
   int foundIndex;
   private DataElement recordMatcher;
   final TreeNavigator owner;

   public ValueSearcher(TreeNavigator aNavigator, ControlLayout aAccman, String aValue, boolean aUseMaskWin, DataType aDatatype) {
      super(aNavigator);
      this.owner = aNavigator;
      this.tree = aAccman;
      this.searchValue = aValue;
      this.descending = aUseMaskWin;
      this.valueType = aDatatype;
      // Stays -1 when no node matches, which findValue returns as not found.
      this.foundIndex = -1;
      this.recordMatcher = (DataElement) tree.task.getForm().getMainControl().getDataField();
   }
   /**
    * Will retrieve current record and compare it with given pattern If matches will set occurrence to be current one
    */
   @Override
   public void visit(TreeNode aOccurrence, int aIndex) {
      int tmpMSTableIndex;

      tmpMSTableIndex = ((GuiWindow) tree.task.getForm()).getTableIndex(aOccurrence.id);
         // Nodes without a row in the form's table are skipped, since matching needs a table
         // index.
         if (tmpMSTableIndex != SearchResult.NOT_FOUND.getValue()) {

            if (recordMatcher.matches(searchValue, descending, valueType, tmpMSTableIndex)) {
               foundIndex = aOccurrence.id;
               stopped = true;
            }
         }
      
   }

   @Override
   public void afterVisit(TreeNode aOccurrence, int aIndex) {
   }
}
