package com.torrazo.richclient.commands.ClientToServer;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.util.DataType;

/**
 * Asks the server to evaluate an expression. The expression text is serialized first, followed by
 * its properties.
 */
public class EvaluateCommand extends CommandBatch implements ExpressionProvider {
	 
	 private String expression;
	 private int expressionIndex;
	 private DataType expressionType;
	 private int expressionSize;
	 
	 private ClientTask mprgSource;
	 
	 public EvaluateCommand() {
		 // Integer.MIN_VALUE marks "no size". Any size of zero or less is left out of the
		 // serialized type.
		 setExpressionSize(Integer.MIN_VALUE);
	 }
	 
	 /*
	  * @return the server command's name 
	  */
	 @Override
	 protected String getCommandName() {
	  return "evaluate";
	 }

  @Override
  protected String serializeParams(ValueHolder indexesToSave) {
	  CommandSerializer taskProperties = new CommandSerializer();
      
	  taskProperties.append(getExpression());    
	  
	  taskProperties.addProperty("expidx", getExpressionIndex()); 
      
      if (getExpressionType() != DataType.NONE) {
          // the type code is followed by the size when a size is set
          String additional = (getExpressionSize() > 0) ? ""+ getExpressionSize() : "";
          taskProperties.addProperty("exptype", ""+ getExpressionType().getTypeCode() + additional);
      }
      
      // The source task is sent by its name, and only when one is set.
      if (getMprgSource() != null) {
          taskProperties.addProperty("mprg_source", getMprgSource().getTaskName());
      }
      
      return taskProperties.getResult();
	 }

	 public void setExpressionIndex(int index) {
	  this.expressionIndex = index;
	 }
	 
	 public void setMprgSource(ClientTask src) {
	  this.mprgSource = src;
	 }
	 
	 public void setExpressionType(DataType expressionType) {
	  this.expressionType = expressionType;
	 }
	 
	 /**
	  * Set the expression to evaluate.
	  * 
	  * @param expression
	  */
	 public void setExpression(String expression) {
	  this.expression = expression;
	 }
	 
	 /**
	  * Get the currently used expression's index number.
	  * 
	  * @return the expression's index number
	  */
	 public int getExpressionIndex() {
	  return this.expressionIndex;
	 }
	 
	 /**
	  * Set the expression's size.
	  *  
	  * @param size
	  */
	 public void setExpressionSize(int size) {
	  this.expressionSize = size;   
	 }
	 
	 public DataType getExpressionType() {
	  return this.expressionType;
	 }
	 
	 /**
	  * Get the current expression's size.
	  * 
	  * @return the expression's size.
	  */
	 public int getExpressionSize() {
	  return this.expressionSize;  
	 }
	 
	 public ClientTask getMprgSource() {
      return this.mprgSource;
     }

	 /**
	  * Get the currently set expression.
	  * 
	  * @return the set expression
	  */
	 @Override
	 public String getExpression() {
	  return this.expression;
	 }
 }
