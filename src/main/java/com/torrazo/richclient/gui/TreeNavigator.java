package com.torrazo.richclient.gui;

import com.torrazo.richclient.events.EventsManager;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.gui.SearchResult;
import com.torrazo.unipaas.management.data.RecordException;
import com.torrazo.unipaas.management.gui.ControlLayout;
import com.torrazo.unipaas.management.gui.NodeRange;
import com.torrazo.unipaas.management.gui.TreeNode;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.unipaas.management.tasks.Task;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.Logger;
import com.torrazo.util.MessageKeys;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

/**
 * TreeNavigator is a structure that maintains information of the browsed path.<br>
 * It is designed to allow tree representation of browsed path, along with ability to search
 * information based on the strucxutre itself.<br>
 */
public class TreeNavigator extends ControlLayout {
   Hashtable indexesByKey; // node indexes by record id

   public TreeNavigator(ManagedTask aTask) {
      super(aTask);      
      indexesByKey = new Hashtable();
   }

   /**
    * Collect all nodes to the root from given node
    * 
    * @param aTmpOcc
    * @return
    */
   private Stack collectPath(TreeNode aTmpOcc) {
      Stack occurrenceStack = new Stack();
      // collect all nodes to the root
      while (aTmpOcc != null) {
         occurrenceStack.push(aTmpOcc);
         aTmpOcc = aTmpOcc.upperNode;
      }
      return occurrenceStack;
   }   

   /**
    * Inserts a node with given value at given parent
    * 
    * @param aInsertAfter
    *           node to insert after
    * @param aDirect
    *           1 for direct, -1 for reverse
    * @param aValue
    *           value of node to be inserted
    * @return new node index, next node for search
    */
   public int insertAt(int aInsertAfter, int aDirect, int aValue) {
      TreeNode tmpOcc = super.insertNode(aInsertAfter, aDirect, true);
      ((GatewayRequest)tmpOcc).value = aValue;
      registerIndex(tmpOcc.id, aValue);
      return tmpOcc.id;
   }

   /**
    * Find occurrence by given value:
    * 
    * @param aValue
    *           value to be found among nodes
    * @param aUseMaskWin
    *           look only on nodes in window
    * @param aDatatype
    *           data type of value to be searched for
    * @return index of found node or -1
    */
   public int findValue(String aValue, boolean aUseMaskWin, DataType aDatatype) {
      ValueSearcher tmpValueSearcher = new ValueSearcher(this, this, aValue, aUseMaskWin, aDatatype);

      if (root != null)
         root.traverse(tmpValueSearcher);

      return tmpValueSearcher.foundIndex;
   }

   /**
    * Creates a copy of this structure, re-creating its nodes in the copy.
    */
   public ControlLayout duplicate() {
      TreeNavigator newStructure = null;

      try {
         newStructure = (TreeNavigator) clone();
      } catch (CloneNotSupportedException e) {
         newStructure = new TreeNavigator(task);
      }

      // initialize fields
      newStructure.root = null;
      newStructure.nodeTable = new Hashtable();
      newStructure.indexesByKey = new Hashtable();
      newStructure.nodeCounter = 0;
      newStructure.recordPointer = recordPointer;
      newStructure.range = range;
      newStructure.parentRet = parentRet;
      newStructure.root = root;

      if (root != null)
         root.traverse(new NodeCopier(this, newStructure));

      return newStructure;
   }
   
   /**
    * Inserts a node with given value at given parent
    * 
    * @param aNode
    *           to insert after
    * @param aValue
    *           value of node to be inserted
    * @param aInsertChild
    *           add as child
    * @param aAddFirst
    *           add as first child
    * @return new node
    */
   public TreeNode insertChild(TreeNode aNode, int aValue, boolean aInsertChild, boolean aAddFirst, int aLevel) {
      TreeNode tmpOcc = super.insertNode(aNode, aInsertChild, aAddFirst, aLevel);
      ((GatewayRequest)tmpOcc).value = aValue;
      registerIndex(tmpOcc.id, aValue);
      return tmpOcc;
   }

   /**
    * This method is used for creating new node in TreeNavigator.
    */
   @Override
   protected TreeNode createNode(TreeNode aParent, TreeNode aLastNode) {
      return new GatewayRequest(this, this, aParent, aLastNode);
   }

   /**
    * Method will set current node key to given node
    * 
    * @param aKey
    */
   public void goToNode(int aKey) {
      setDisplayEnabled(false);
      // for safty store current mask index
      int tmpMaskIdx = task.getForm().getCurrRow();
      reset();      
      TreeNode tmpOcc = findNode(aKey);
      if(tmpOcc != null)
         tmpOcc.traverse(new GatewayResult(this,this));     
      
      // restore mask idx
      ((GuiWindow) task.getForm()).restoreMaskIndex(tmpMaskIdx);
      setDisplayEnabled(true);
   }

   /**
    * Register index id a given key
    * 
    * @param aOccIndex
    * @param aTag
    */
   public void registerIndex(int aOccIndex, int aTag) {
      ArrayList<Integer> tmpTagList = (ArrayList<Integer>) indexesByKey.get(aTag);
      if (tmpTagList == null) {
         tmpTagList = new ArrayList<Integer>();
         indexesByKey.put(aTag, tmpTagList);
      }

      tmpTagList.add(aOccIndex);
   }

   /**
    * Method will start browsing from first record again
    */
   @Override
   public void refresh() {
      if (recordPointer == null) {
         reset();
         task.setFormType('R');
      }
   }

   /**
    * The record of the current node, or of the node that follows it when the current record was deleted
    */
   @Override
   public int getRecOffset(boolean deleted) {
      TreeNode node = recordPointer;
      if (deleted && node != null)
         node = findNode(nextIndex(node.id));
      return node == null ? SearchResult.NOT_FOUND.getValue() : task.getDataView().getIndexById(((GatewayRequest) node).value);
   }


   /**
    * Will detach MVC from record pointer
    */
   public void detach(int aOccIndex) {

      // find node that represent given index in ms temp table
      TreeNode tmpNode = findNode(aOccIndex);
      // also go to parent if it is not root
      if (tmpNode != null) {
         if (tmpNode.parent != null) {
            goToNode(tmpNode.parent.id);
            removeNode(aOccIndex, true, true);
         }
      }
      
      recordPointer = null;
   }

   /**
    * Will set range expected to start at aBase with aLen items following it Allow detecting if mem. nodes are out of range
    * 
    * @param aBase
    * @param aLen
    */
   public void setRange(int aBase, int aLen) {
      range = new NodeRange(this, aBase, aLen);
   }

   public int getValueAt(int aIndex){
      GatewayRequest tmpNode = (GatewayRequest)findNode(aIndex);
      if (tmpNode != null){
         return task.getDataView().getIndexById(tmpNode.value);
      }
      else return SearchResult.NOT_FOUND.getValue();
   }

   /**
    * Clear currently set range
    */
   public void clearRange() {
      range = null;
   }

   /**
    * Will return first index at which given mstable index appears
    * 
    * @param aMstableIndex
    * @return
    */
   public int firstIndexFor(int aMstableIndex) {
      int tmpTag = task.getDataView().getRecordByIndex(aMstableIndex).getId();

      ArrayList<Integer> tmpOccList = (ArrayList<Integer>) indexesByKey.get(tmpTag);
      if (tmpOccList != null && tmpOccList.size() > 0)
         return tmpOccList.get(0);
      else
         return 0;
   }

   /**
    * Will detect if range is set
    * 
    * @return
    */
   public boolean hasRange() {
      return range != null;

   }

   /**
    * System action when record is missing. Go on in same direction, detect if mem node is available internally
    */
   public boolean handleNoRecord(int aCurrentIndex)  {
      int lastIndex = aCurrentIndex;
      int tmpNode = nextIndex(aCurrentIndex);
      boolean result = false;
      
      // check if next node is locally available
      while (tmpNode != -1) {
         int tmpMSTableIndex = ((GuiWindow) task.getForm()).getTableIndex(tmpNode);
         if (tmpMSTableIndex == SearchResult.NOT_FOUND.getValue()) {
            lastIndex = tmpNode;
            tmpNode = nextIndex(lastIndex);
         }
         else {
            try {
               ((GuiWindow) task.getForm()).moveToNode(tmpNode, true, true);
               task.setFormType('F');               
               task.prepareLayout();
               goToIndex(tmpNode);
               result = true;
            } catch (RecordException e) {
               Logger.getInstance().logException(e);
               throw sneakyThrow(new Exception("in handleNoRecordException() invalid exception"));
            }
            
            break;
         }
         
      }
      
      if (tmpNode == -1){
         if (task.getDataView().shouldWrapAround())
            goToIndex(1);
         else if (task.getBooleanFlag(463, true)){
            // send MD a message to advice browsing is stopped
            task.getDataView().setBrowsingStopped(true);
         }         
         else
            ((EventsManager) ClientManager.getEventHandler()).displayMessage((Task) task, MessageKeys.NO_MORE_RECORDS);
      }
      
      return result;
   }
   
   /**
    * Prepare a string of node values, for identification of current path
    * 
    * @param aObjectId
    * @return
    */
   public String pathValues(int aObjectId) {
      String tmpPathValuesIndex = "";
      GatewayRequest tmpAM;

      TreeNode tmpOcc = findNode(aObjectId);
      if (tmpOcc != null) {
         tmpPathValuesIndex = "" + Integer.MIN_VALUE;
         Stack occurrenceStack = collectPath(tmpOcc);

         while (occurrenceStack.size() != 0) {
            tmpAM = ((GatewayRequest) occurrenceStack.pop());

            tmpPathValuesIndex += "," + tmpAM.value;
         }
      }
      else
         tmpPathValuesIndex = "";

      return tmpPathValuesIndex;
   }

   /**
    * Prepare a string of node descriptions, for textural identification of current path
    * 
    * @param aObjectId
    * @return
    */
   public String pathDescriptions(int aObjectId) {
      String tmpPathDescriptions = "";
      GatewayRequest tmpAM;

      TreeNode tmpOcc = findNode(aObjectId);
      if (tmpOcc != null) {
         Stack occurrenceStack = collectPath(tmpOcc);

         tmpPathDescriptions = ((ControlItem) task.getForm().getMainControl()).getDescription(task.getDataView().getIndexById(((GatewayRequest) root).value));
         while (occurrenceStack.size() != 0) {
            tmpAM = (GatewayRequest)occurrenceStack.pop();

            tmpPathDescriptions += ",";
            // get string describing
            tmpPathDescriptions += ((ControlItem) task.getForm().getMainControl()).getDescription(task.getDataView().getIndexById(tmpAM.value));
         }
      }
      else
         tmpPathDescriptions = "";

      return tmpPathDescriptions;
   }

   /**
    * Prepare a string with flags of path
    * 
    * @return
    */
   public String pathFlags(int aObjectId) {

      Stack occurrenceStack;
      String tmpFlags;
      TreeNode tmpOcc = findNode(aObjectId);

      if (tmpOcc != null) {
         occurrenceStack = collectPath(tmpOcc);

         tmpFlags = "" + (((ControlItem) task.getForm().getMainControl()).getFlag(1) ? "1" : "0");
         while (occurrenceStack.size() != 0) {
            tmpOcc = (TreeNode) occurrenceStack.pop();
            tmpFlags += (((ControlItem) task.getForm().getMainControl()).getFlag(tmpOcc.id) ? "1" : "0");
         }
      }
      else
         tmpFlags = "";
      return tmpFlags;
   }

   /**
    * Will insert given value at range end works only if hasRange() returns true
    * 
    * @param aMSTableIndex
    */
   public int insertRanged(int aMSTableIndex) {
      Assert.isTrue(range != null);
      return insertAt(range.base, range.length, aMSTableIndex);
   }  

   /**
    * @return true while the tree holds nodes
    */
   public boolean isActive() {
      return root != null;
   }

   /**
    * @return the first node that stands for the record, SearchResult.NOT_FOUND when none does
    */
   public int getRowByRecId(int aRecId) {
      ArrayList<Integer> tmpOccList = (ArrayList<Integer>) indexesByKey.get(aRecId);
      return tmpOccList != null && tmpOccList.size() > 0 ? tmpOccList.get(0) : SearchResult.NOT_FOUND.getValue();
   }

   /**
    * Makes current the first node of the record at the given index of the data view
    */
   public void positionOnRow(int aMstableIndex) {
      goToIndex(firstIndexFor(aMstableIndex));
   }

   /**
    * Throws the given exception without declaring it.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
