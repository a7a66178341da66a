/*
 * Handles text typed into a field of a local data view. Each request updates a label kept by the
 * local data, then looks for the longest prefix of that label that an InputProcessor matches. On a
 * match the inherited view command runs, the label is reduced to the matched prefix and, for ALPHA
 * and UNICODE fields, the root route length is set from it.
 */
package com.torrazo.richclient.local.data.commands;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.commands.ClientToServer.InputRequest;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.richclient.util.OperationOutcome;
import com.torrazo.util.DataType;

/**
 * deals with user input on local databases
 */
public class InputCommand extends ViewCommand {

  int fieldIndex;
  String inputText;
  InputRequest inputRequest;
  private boolean complete;

  public InputCommand(InputRequest request) {
    super(request);
    setPendingFlag(false);
    // fieldIndex must be assigned before updateLength, which uses it to pick the field.
    this.fieldIndex = request.getFieldIndex();
    this.inputText = request.getInputText();
    updateLength(request.getUpdatedText());
    this.inputRequest = request;
  }

  /**
   * Only ALPHA and UNICODE fields change the root route length, which is set to the text's length.
   */
  private void updateLength(String updatedText) {
    FieldAccessor dataElement = getView().getFields().get(fieldIndex);
    DataType dataType = dataElement.getType();
    
    if (dataType == DataType.ALPHA || dataType == DataType.UNICODE) {
      getTask().rootRoute.setLength(updatedText.length());
    }
  }

  private void processInput(String textToMatch) {
    InputProcessor processor = new InputProcessor(getInputRequest(), textToMatch); 
    processor.setLocalData(getLocalData());
    processor.setTask(getTask());
    processor.process();
    // Stores the processor's match in the inherited match field, which execute tests.
    match = processor.getMatch();
  }
  
  public void setInputText(String inputText) {
    this.inputText = inputText;
  }

  @Override
  public OperationOutcome execute() {

    OperationOutcome result = new GatewayResult();
    if (isComplete()) {
      if (StringHelper.isEmpty(getInputText()) || getInputText().charAt(0) != '\u00FF') {
        getLocalData().setLabel(getInputText());
      } else {
        getLocalData().setLabel("");
      }
    } else {
      if (StringHelper.isEmpty(getInputText()) || getInputText().charAt(0) != '\u00FF') {
           String  value = getLocalData().getLabel()+ getInputText();
           getLocalData().setLabel(value);
      } 
      else {
        // '\u00FF' removes the last character of the label
        if (getLocalData().getLabel().length()>0) {
          int length = getLocalData().getLabel().length()-1;
          getLocalData().setLabel(getLocalData().getLabel().substring(0,length));
        }
      }
    }
    setInputText(getLocalData().getLabel());
    // shorten the text until a match is found
    do {
      // If label "abx" has no match but "ab" does, the loop tries "abx", then "ab", and stops with
      // inputText "ab".
      processInput(getInputText());
      if (match != null) {
        break;
        }

        setInputText(getInputText().substring(0, getInputText().length() - 1));
    } while (!StringHelper.isEmpty(getInputText())); 

    // With no match the empty GatewayResult is returned and the label keeps the typed text.
    if (match != null) {
      result = super.execute();
      getLocalData().setLabel(getInputText());
      updateLength(inputText);
    }

    return result;
  }

  public void setComplete(boolean complete) {
    this.complete = complete;
  }
  
  @Override
  public Command getRequest() {
    return getInputRequest();
  }
  
  public String getInputText() {
    return inputText;
  }
  
  public InputRequest getInputRequest() {
    return inputRequest;
  }
  
  public boolean isComplete() {
    return complete;
  }
  
}
