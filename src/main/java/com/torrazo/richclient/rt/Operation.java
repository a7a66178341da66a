/*
 * Represents one runtime operation of a task's event handler: it is built from an XML element,
 * then run by execute. execute decides whether the operation should run, then dispatches by
 * operation type to message boxes, field updates, event raising, program calls, external links,
 * expression evaluation or server commands. initFromXml must run first. It stores the owning task
 * and trigger event, then reads inner tags, where initElements fills the attribute fields and,
 * when a server id is given, builds the exec command that sendCommand and executeServerCommand
 * later reuse. The owning task's direction, direction state and resume index are read when
 * deciding and changed by verify messages.
 */
package com.torrazo.richclient.rt;

import android.content.Intent;
import android.util.Xml;

import com.prirara.java.elemnts.CastHelper;
import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.GCPrintDialog;
import com.torrazo.http.HttpFetcher;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.CommandsProcessor;
import com.torrazo.richclient.ModuleSelector;
import com.torrazo.richclient.RequestScope;
import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.richclient.commands.ClientCommand;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.ExecOperCommand;
import com.torrazo.richclient.commands.ClientToServer.GlobalParamsCommand;
import com.torrazo.richclient.data.DataElement;
import com.torrazo.richclient.events.Event;
import com.torrazo.richclient.events.EventHandler;
import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.exp.BooleanExpression;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.Direction;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskMode;
import com.torrazo.richclient.util.Dispatcher;
import com.torrazo.richclient.util.FileUtils;
import com.torrazo.richclient.util.RequestParams;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.ShowMode;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.VectorType;
import com.torrazo.unipaas.management.tasks.TaskDefinitionIdParser;
import com.torrazo.unipaas.management.tasks.TaskKey;
import com.torrazo.unipaas.util.ExternalLinkOpener;
import com.torrazo.util.Assert;
import com.torrazo.util.CallOperationMode;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.Logger;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import java.io.File;
import java.util.ArrayList;

/**
 * A single operation, read from XML and executed by the runtime.
 */

public class Operation {
  /**
   * Index returned by getBlockEnd; read from the "end" attribute or set through setEnd.
   */
  private int end;
  /**
   * When true, runParallelProgram first sends a global params command before launching the
   * program.
   */
  private boolean copyGlobalParams;
  private String publicName;
  private String subformCtrl; // name of the subform control
  /**
   * Arguments parsed from "arglist"; the "refreshon" attribute writes text into this list, so it
   * expects "arglist" earlier in the same element.
   */
  private ExpressionList argList;
  // Raise Event data members
  private EventHandler2 eventHandler;
  /**
   * When false, updated fields are set without firing events and marked value-fixed; only the
   * values "N" and "Y" change it.
   */
  private boolean undoEnabled;
  // END Raise Event data members
  // operation data members
  private boolean interactive; // operation is done by user interaction
  /**
   * Operation code that selects the branch in execute and the text in describe; a 5 becomes 98 or
   * 97 depending on the subtype.
   */
  private int operType;
  private CallOperationMode callMode;
  private boolean execOnServer;
  /**
   * Defaults to true, so an operation without a "cnd" attribute passes hasCondition.
   */
  private final BooleanExpression condition = new BooleanExpression(true);
  private final BooleanExpression retainFocus = new BooleanExpression(false);
  /**
   * Drives isWaiting, which chooses immediate or queued event handling, and also the wait-on-close
   * flag for external links.
   */
  private final BooleanExpression waitFlag = new BooleanExpression(false);
  private final BooleanExpression syncData = new BooleanExpression(false);
  /**
   * Event whose actions hold this operation; its owner task id is sent with every server command
   * built here.
   */
  private EventHandler triggerEvent;
  /**
   * Message mode: 'E' and 'R' make a message a verify that returns true, and 'R' also reverses the
   * task direction.
   */
  private char mode;
  private String text;
  /**
   * -1 means no server command is built; any value above -1 makes initElements create an exec
   * command.
   */
  private int serverId;
  // END operation data members
  private char display;
  private Expression expression;
  private DataElement field;
  /**
   * Which task direction lets the operation run; checked only for strictly processable trigger
   * events.
   */
  private OperDirection direction;
  /**
   * Which task flow mode lets the operation run; checked only for processable trigger events.
   */
  private OperFlowMode flowMode;
  private String programDescription;
  private char image;
  private char buttons;
  // Message related members
  private DataElement returnField;
  private int defaultButton;
  private Expression defaultButtonExp;
  private boolean errorLogAppend;
  private String methodName;
  private String assemblyName;
  private boolean checkByServer;
  private Expression titleExp;
  private String title;
  private ShowMode showMode;
  private char subtype;
  // Block fields
  private int close;

  /**
   * Owning task, set by initFromXml or setTask; distinct from the caller task passed into many
   * methods.
   */
  private ClientTask task;
  private TaskKey taskHandle;
  /**
   * Exec command built at the end of initElements and reused by sendCommand and
   * executeServerCommand on every run.
   */
  private ClientCommand serverCommand;
  private final int defaultFlags;

  /**
   * Image codes passed to charToPropFlags; each maps to its own flag value.
   */
  private static final char FORM_TYPE_QUESTION = 'Q';
  private static final char FORM_TYPE_INFORMATION = 'I';
  private static final char FORM_TYPE_CRITICAL = 'C';
  private static final char FORM_TYPE_EXCLAMATION = 'E';
  private static final int DS_INFORMATION = 64;

  /**
   * Defaults: plain message display, no direction or flow mode restriction, no server id and undo
   * enabled.
   */
  protected Operation() {
    defaultFlags = 65743;
    display = 'S';
    direction = OperDirection.COMBINE;
    flowMode = OperFlowMode.COMBINE;
    serverId = -1;
    showMode = ShowMode.SHOW_NORMAL;
    undoEnabled = true;
  }

  /**
   * Maps a buttons code to the low bits of the message box style; unknown codes give 0, so 'K'
   * gives 1 and 'Y' gives 3.
   */
  public static int parseOperCode(char c) {
    int result = 0;
    switch (c) {
      case 'K':
        result = 1;
        break;
      case 'A':
        result = 2;
        break;
      case 'N':
        result = 4;
        break;
      case 'R':
        result = 5;
        break;
      case 'Y':
        result = 3;
        break;
    }
    return result;
  }

  /**
   * Maps a default button number to style bits; only 2 and 3 give bits (256 and 512), so 1 or any
   * other number adds nothing.
   */
  public static int toMaskBits(int n) {
    int result = 0;
    switch (n) {
      case 2:
        result = 256;
        break;
      case 3:
        result = 512;
        break;
    }
    return result;
  }

  /**
   * Reads a "control,field" reference, split on commas or spaces, and asks the task for that
   * field; for "1,3" it calls getFieldByIndex(1, 3). Any other token count logs an error and
   * returns null, and non-numeric tokens make parseInt throw NumberFormatException.
   */
  public static DataElement parseField(String strField, ClientTask task) {
    DataElement res = null;
    char sep = ',';
    ArrayList<String> p = XmlReader.getTokens(strField, sep + " ");
    if (p.size() == 2) {
      int ctrl = Integer.parseInt(p.get(0));
      int fld = Integer.parseInt(p.get(1));
      res = task.getFieldByIndex(ctrl, fld);
    } else {
      Logger.getInstance().writeErrorToLog(String.format("Unknown field: '%s'", strField));
    }

    return res;
  }

  /**
   * Merges vector data into the field's vector shape and returns the result as a string. A field
   * that is not a vector throws. Data whose cell type is incompatible gives null, which
   * updateField then stores as a null value.
   */
  public static String updateVector(DataElement fld, String data) {
    String vectorStr = null;
    DataElement _fld = fld;
    try {
      if (_fld.getType() != DataType.BLOB_VECTOR) {
        throw new Exception("in operUpdateVectors " + _fld.getName() + " is not of type vector");
      }

      // merge only when the cell types of the vector and the field match
      if (DataTypeUtil.isCompatible(VectorType.getBlobType(data), _fld.getVectorType())) {
        VectorType vec = new VectorType(data);
        vec.adjustToFit(_fld);
        vectorStr = vec.toString();
      }
    } catch (Throwable tr) {
      // sneakyThrow passes the original throwable on unchanged, so a checked exception escapes
      // without being declared.
      throw sneakyThrow(tr);
    }

    return vectorStr;
  }

  /**
   * Returns null for a null or empty URL. Otherwise the URL needs "CACHE=" after its first
   * character, since a position of 0 or -1 throws RuntimeException. isGuiThreadExecution is not
   * read here.
   */
  private String extractCacheName(String assemblyURL, boolean isGuiThreadExecution) {
    String cacheFileName = null;
    if (assemblyURL != null && assemblyURL.length() != 0) {
      final String cacheKeyword = "CACHE=";
      final String dllExtension = ".dll";
      int pos = assemblyURL.indexOf(cacheKeyword);

      if (pos > 0) {
        // Return the file name starting after cacheKeyword
        cacheFileName = assemblyURL.substring(pos + cacheKeyword.length());
        pos = cacheFileName.indexOf(dllExtension);

        cacheFileName = cacheFileName.substring(0, pos) + cacheFileName.substring(pos - pos
            + cacheFileName.length());

      } else {
        throw new RuntimeException(String.format("Invalid AssemblyURL %s", assemblyURL));
      }
    }

    return cacheFileName;
  }

  /**
   * A null field is ignored; otherwise the int is stored as BCD hex text and the display is
   * refreshed, so a message box result of 6 is written as the BCD form of 6.
   */
  public static void setFieldValueFromInt(int value, DataElement field) {
    if (field != null) {
      BcdDecimal bcd = new BcdDecimal();
      bcd.setInt(value);
      field.setValue(bcd.toHexString(), false, true, true, false);
      field.refreshDisplay();
    }
  }

  /**
   * Shows the error in the context of the task's menu task, then sends it to the dispatcher and
   * the error log.
   */
  private static void reportError(ClientTask __task, String error) {
    ClientTask contextTask = (ClientTask) __task.getTaskMenu();
    Manager.showMessage(contextTask, error, false);
    Dispatcher.getInstance().logError(error);
    Logger.getInstance().writeErrorToLog(error);
  }

  /**
   * Launches a program to run in parallel by sending a request with the program name, an optional
   * description, a parallel flag and serialized arguments. Offline tasks only log an error.
   * Request failures that surface as RuntimeException are shown through reportError instead of
   * being thrown.
   */
  public static void runParallelProgram(ClientTask task, String publicName,
      ExpressionList argList, boolean copyGlobalParams, String description) {
    boolean isOfflineOn = task.isOfflineOn();
    if (isOfflineOn) {
      Logger.getInstance().writeErrorToLog("Can't run a parallel program from an offline task");
    } else {

      // Global params travel in their own command round trip, executed with only-commands scope,
      // before the launch request is built.
      if (copyGlobalParams) {
        TaskCancelState holder = task.getTaskHolder();
        GlobalParamsCommand command = ClientToServerCommandFactory.createGlobalParamsCommand();
        holder.getCommandsTable().add(command);
        ClientMode.forTask(task).execute(RequestScope.ONLY_COMMANDS);
      }
      // The launch request starts from a copy of the client properties, so the entries added below
      // go only into this request.
      RequestParams prop = ClientManager.getInstance().getPropertiesCopy();
      ClientManager.getInstance().setGlobalParams(null);
      prop.put("prgname", publicName);
      if (!StringHelper.isNullOrEmpty(description)) {
        prop.put("prgdescription", description);
      }
      prop.put("ParallelExecution", "Y");
      if (argList != null) {
        prop.put("arguments", argList.serialize(true));
      }

      StringBuilder res = new StringBuilder();
      try {
        prop.send(res);
        boolean httpEnabled = HttpFetcher.enabled;
        if (!httpEnabled) {
          HttpFetcher.enabled = true;
        }
        if (!httpEnabled) {
          HttpFetcher.enabled = false;
        }
      } catch (RuntimeException error) {
        reportError(task, error.toString());
      }
    }
  }

  /**
   * Runs a copy of the stored event handler, so the template keeps its setup for later runs. A
   * waiting raise is handled at once with the current control and arguments, then pending events
   * are processed. A non-waiting raise is queued at the tail with no task.
   */
  private void raiseEvent(ClientTask __task, boolean forceExe) {
    EventHandler2 _eventHandler = eventHandler.replicate();
    _eventHandler.init();
    boolean _isWaiting = isWaiting();
    _eventHandler.setWait(_isWaiting);
    _eventHandler.setCallerTask((ClientTask) null);

    // a waiting event is handled right away, otherwise it is queued
    if (_isWaiting) {
      // task here is the owning task; __task is the caller, and it is passed on only when the
      // target task is a subform.
      _eventHandler.setControl((ControlItem) task.getCurrentControl());
      _eventHandler.setArguments(argList);
      if (_eventHandler.getTask().isSubform()) {
        _eventHandler.setCallerTask(__task);
      }
      // Registers the server event with the owning task name, the trigger's owner task id and this
      // operation's server id before handling it.
      ClientManager.getInstance().getEventManager().prepareServerEvent(task.getTaskName(),
          "" + triggerEvent.getOwnerTaskId(), serverId);
      ClientManager.getInstance().getEventManager().handleEvent(_eventHandler, forceExe);
      // Processes events queued in the meantime, so a waiting raise finishes its follow-up work
      // before returning.
      ClientManager.getInstance().getEventManager().processPendingEvents();
    } else {
      // The queued handler gets its own copy of the arguments because it runs later.
      _eventHandler.setArguments(new ExpressionList(argList));
      _eventHandler.setTask((ClientTask) null);
      ClientManager.getInstance().getEventManager().addToTail(_eventHandler);
    }
  }

  /**
   * Finds the '>' that closes the current oper element and hands the tokens, split on double
   * quotes, to initElements as name and value pairs. It then moves the reader just past the '>'. A
   * missing '>' only logs an error.
   */
  private void fillData(XmlReader reader, ClientTask task) {
    String str = reader.getXmlData();

    int openBracket = str.indexOf(">", reader.getCurrIndex());
    if (openBracket != -1 && openBracket < str.length()) {
      int tagStart = reader.getXmlSubstring(openBracket).indexOf("oper");
      reader.addToCurrIndex(tagStart + "oper".length());
      ArrayList<String> tags = XmlReader.getTokens(reader.getXmlSubstring(openBracket), "\"");
      initElements(tags, task);
      reader.setCurrIndex(openBracket + ">".length());
    } else {
      Logger.getInstance().writeErrorToLog("in Command.FillData() out of string bounds");
    }
  }
  
  /**
   * Strips the six-character "print:" prefix, maps the rest to a local cache path and opens the
   * print dialog activity with the file as PDF. Nothing happens when the file is missing.
   */
  private void openPrintPreview(String filename){

    Intent i = new Intent(CoreApplication.getInstance().currentActivity, GCPrintDialog.class);
    String relativePath = filename.substring(("print:".length()));
    String fullPath = CacheReader.getLocalPath(relativePath);

    if (FileUtils.fileOrDirExists(fullPath))
    {

      i.setDataAndType(CoreApplication.getInstance().getUriFromFileProvider(i, new File(fullPath)), "application/pdf");
      i.putExtra("title", "Google Cloud Print - XPA");
      // The read URI permission lets the dialog open the file provider URI.
      i.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
      CoreApplication.getInstance().currentActivity.startActivity(i);
    }

  }

  /**
   * Reads attributes as alternating name and value entries, so an odd-length list throws
   * IndexOutOfBoundsException on the last name. Order matters: "subtype" only remaps a type
   * already read, "refreshon" needs the list from "arglist", and "isGuiThreadExecution" affects
   * only the assembly tags after it. Unknown names are logged and skipped.
   */
  private void initElements(ArrayList<String> tagNames, ClientTask task) {
    boolean isGuiThreadExecution = false;
    for (int i = 0; i < tagNames.size(); i += 2) {
      String tagName = tagNames.get(i);
      String tagValue = tagNames.get(i + 1);

      if (tagName.equals("type")) {
        operType = XmlReader.toInt(tagValue);
      } else if (tagName.equals("fld")) {
        // Field references resolve against the owning task set by initFromXml, not the task
        // argument.
        field = parseField(tagValue, this.task);
      } else if (tagName.equals("exp")) {
        expression = task.getExpressionById(XmlReader.toInt(tagValue));
      } else if (tagName.equals("text")) {
        text = XmlReader.unescape(tagValue);
      } else if (tagName.equals(MG_ATTR_MODE)) {
        mode = tagValue.charAt(0);
      } else if (tagName.equals("subtype")) {
        subtype = tagValue.charAt(0);
        // A Block If with subtype 'E' becomes Block Else (98) and with 'L' becomes Block Loop
        // (97); this works only when "type" came before "subtype".
        if (operType == 5) {
          if (subtype == 'E') {
            operType = 98;
          } else if (subtype == 'L') {
            operType = 97;
          }
        }
      } else if (tagName.equals("close")) {
        close = XmlReader.toInt(tagValue);
      } else if (tagName.equals("end")) {
        end = XmlReader.toInt(tagValue);
      } else if (tagName.equals("how")) {
        // Only "I" marks the operation interactive; any other value clears the flag.
        interactive = tagValue.equals("I");
      } else if (tagName.equals("undo")) {
        if (tagValue.charAt(0) == 'N') {
          undoEnabled = false;
        } else if (tagValue.charAt(0) == 'Y') {
          undoEnabled = true;
        } else {
          Logger.getInstance().writeErrorToLog(
              "in Operation.initElements(): No such value to the MG_ATTR_UNDO for " + tagValue);
        }
      } else if (tagName.equals(MG_ATTR_DISPLAY)) {
        display = tagValue.charAt(0);
      } else if (tagName.equals("wait")) {
        // Boolean attributes go through BooleanExpression.load; isConditional later asks the
        // condition whether its loaded value is constant.
        waitFlag.load(task, tagValue);
      } else if (tagName.equals("retainFocus")) {
        retainFocus.load(task, tagValue);
      } else if (tagName.equals("syncData")) {
        syncData.load(task, tagValue);
      } else if (tagName.equals("show")) {
        showMode = ShowMode.fromInt(XmlReader.toInt(tagValue));
      } else if (tagName.equals("cnd")) {
        condition.load(task, tagValue);
      } else if (tagName.equals(MG_ATTR_ARG_LST)) {
        argList = new ExpressionList();
        argList.parseItems(tagValue, this.task);
      } else if (tagName.equals("refreshon")) {
        argList.setText(tagValue.trim());
      } else if (tagName.equals(MG_ATTR_SERVER_ID)) {
        serverId = XmlReader.toInt(tagValue);
      } else
      if (tagName.equals(MG_ATTR_OPER_CALL_MODE)) {
        callMode = CallOperationMode.fromChar(tagValue.charAt(0));
      } else if (tagName.equals(MG_ATTR_SUBFORM_CTRL)) {
        subformCtrl = XmlReader.unescape(tagValue);
      } else
      if (tagName.equals(MG_CHECK_BY_SERVER))
      {
        checkByServer = XmlReader.toBoolean(tagValue);
      }
      else if (tagName.equals(MG_ATTR_PUBLIC_NAME)) {
          publicName = tagValue;
        }
        else if (tagName.equals("prgDescription")) {
          programDescription = tagValue;
        }
      else if (tagName.equals(MG_COPY_GLOBAL_PARAMS)) {
        copyGlobalParams = XmlReader.toBoolean(tagValue);
      } else if (tagName.equals(MG_ATTR_EXEC_ON_SERVER)) {
        execOnServer = XmlReader.toBoolean(tagValue);
      } else if (tagName.equals(MG_ATTR_TITLE)) {
        title = XmlReader.unescape(tagValue);
      } else if (tagName.equals("titleExp")) {
        titleExp = task.getExpressionById(XmlReader.toInt(tagValue));
      } else if (tagName.equals("image")) {
        image = tagValue.charAt(0);
      } else if (tagName.equals("buttons")) {
        buttons = tagValue.charAt(0);
      } else if (tagName.equals("defaultButton")) {
        defaultButton = XmlReader.toInt(tagValue);
      } else if (tagName.equals("defaultButtonExp")) {
        defaultButtonExp = task.getExpressionById(XmlReader.toInt(tagValue));
      } else if (tagName.equals("returnVal")) {
        returnField = parseField(tagValue, this.task);
      } else if (tagName.equals("errorLogAppend")) {
        errorLogAppend = XmlReader.toBoolean(tagValue);
      } else if (tagName.equals("operDir")) {
        direction = OperDirection.fromChar(tagValue.charAt(0));
      } else if (tagName.equals("operFlowMode")) {
        flowMode = OperFlowMode.fromChar(tagValue.charAt(0));
      } else if (tagName.equals("method_name")) {
        methodName = tagValue;
      } else if (tagName.equals(MG_ATTR_ASSEMBLY_URL)) {
        // The URL is reduced to a cache name, which replaces any earlier "asm_name".
        assemblyName = extractCacheName(tagValue, isGuiThreadExecution);
      } else if (tagName.equals(MG_ATTR_ASSEMLY_NAME)) {
        // Whichever of "asm_url" and "asm_name" comes last sets the assembly name.
        assemblyName = tagValue;
      } else if (tagName.equals(MG_ATTR_ASSEMLY_CONTENT)) {
        processAssembly(tagValue, isGuiThreadExecution);
      } else if (tagName.equals(MG_ATTR_GUI_THREAD_EXECUTION)) {
        isGuiThreadExecution = XmlReader.toBoolean(tagValue);
      } else {
        Logger.getInstance().writeErrorToLog(
            "There is no such tag in Operation class. Insert case to Operation.initElements for "
                + tagName);
      }

    }

    // create an exec command only when server id is valid
    if (serverId > -1) {
      // The command carries the owning task name and the trigger event's owner id, so both must be
      // set before parsing, as initFromXml does.
      serverCommand =
          ClientToServerCommandFactory.createExecOperCommand(this.task.getTaskName(), "" + triggerEvent.getOwnerTaskId(),
              serverId, Integer.MIN_VALUE, null);
    }
  }

  /**
   * Events of type 'S' or 'U' pass. Type 'I' passes only for internal codes 1001 to 1006 and 1008,
   * because break leaves the switch and any other code falls through into default. For example,
   * code 1007 gives false.
   */
  private boolean isProcessableEvent(EventHandler evHandler) {
    boolean isProcessable = true;
    Event event = evHandler.getEvent();
    switch (event.getEventType()) {
      case 'S':
      case 'U':
        break;
      case 'I':
        int code = event.getInternalCode();
        if (code == 1001 || code == 1002
            || code == 1003 || code == 1004
            || code == 1005 || code == 1006
            || code == 1008) {
          break;
        }
      default:
        isProcessable = false;
        break;

    }
    return isProcessable;
  }

  /**
   * Returns true while initFromXml should keep reading tags. The closing "/oper" tag, an unknown
   * tag or a null tag (no more input) stops the loop. Errors while filling the event handler are
   * printed and parsing goes on.
   */
  private boolean initInnerObject(XmlReader reader, String el, ClientTask task) {
    boolean res = false;
    if (el != null) {
      res = true;
      if (el.equals(MG_TAG_EVENT)) {
        eventHandler = new EventHandler2(task);
        try {
          eventHandler.fillData(reader, task);
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else if (el.equals(MG_TAG_OPER)) {
        // fill command data from 'oper'
        fillData(reader, task);
      } else if (el.equals(END_TAG_OPER)) {
        // end of the operation element
        reader.skipToEndOfTag();
        res = false;
      } else
      if (el.equals("taskDefinitionId")) {
        parseTaskDefinition(reader);
        res = true;
      }

      else {
        Logger.getInstance().writeErrorToLog(
            "There is no such tag in Operation. Insert else if to Operation.initInnerObjects for "
                + el);
        res = false;
      }
    }
    return res;
  }

  /**
   * Maps an image code to style flags: 'Q' gives 32, 'E' 48, 'C' 16 and 'I' 64; anything else
   * gives 0.
   */
  public static int charToPropFlags(char c) {
    int ret = 0;

    switch (c) {
      case FORM_TYPE_QUESTION:
        ret = 32;
        break;

      case FORM_TYPE_EXCLAMATION:
        ret = 48;
        break;

      case FORM_TYPE_CRITICAL:
        ret = 16;
        break;

      case FORM_TYPE_INFORMATION:
        ret = DS_INFORMATION;
        break;
    }

    return ret;
  }

  /**
   * Writes the expression result into the target field when the field is virtual, the task is in
   * event mode 'C', or the local run of the server command succeeds. The update status stays 0
   * unless the value is actually written.
   */
  private void updateField(ClientTask task) {
    String data;
    BcdDecimal val = null;
    Dispatcher disp = Dispatcher.getInstance();

    disp.setUpdateStatus(0);

    // executeServerCommand runs only when the first two tests fail, because || short-circuits.
    if (field.isVirtual() || this.task.getEventMode() == 'C' || executeServerCommand(task)) {
      DataType type = field.getType();

      if (interactive) {
        if (!field.isVirtual()) {
          // ask the server to execute this operation
          sendCommand(task);
          // Returning here leaves the dispatcher update status at 0.
          return;
        }
        // For a virtual field, the new value is current minus original plus new. For example, a
        // current value of 100, an original evaluation of 30 and a new evaluation of 50 give 120.
        // Event mode 'C' skips the subtraction and gives 150; mode 'D' skips the addition and
        // gives 70.
        BcdDecimal val2;
        String tmpData = field.getValue(true);
        if (tmpData != null) {
          val2 = new BcdDecimal(tmpData);
        } else {
          val2 = null;
        }

        if (this.task.getEventMode() != 'C') {
          // The original-evaluation flag is on only around this evaluation, so the expression
          // yields the value from before the change.
          this.task.setEvaluatingOriginal(true);
          // An unchanged field uses its own value as the original.
          tmpData = (!field.isChangedSinceSave() ? field.getValue() : expression.evaluate(type, field.getSize()));
          this.task.setEvaluatingOriginal(false);

          val2 = BcdDecimal.subtract(val2, new BcdDecimal(tmpData));
        }

        if (this.task.getEventMode() != 'D') {
          tmpData = expression.evaluate(type, field.getSize());
          if (tmpData != null) {
            val = BcdDecimal.add(val2, new BcdDecimal(tmpData));
          }
        } else {
          val = val2;
        }
        // When no sum could be built, the field keeps its current value.
        data = (val != null) ? val.toHexString() : field.getValue();
      } else {
        data = expression.evaluate(type, field.getSize());
      }

      // in case of vector - merge the content of the update vector into the current
      // underlying data
      if (type == DataType.BLOB_VECTOR && data != null) {
        data = updateVector(field, data);
      }

      // Events are not fired when the field belongs to another task or undo is off.
      boolean nonFireEvt = (field.getTask() != this.task || !undoEnabled);
      field.setValue(data, (data == null), true, nonFireEvt, false);

      if (!undoEnabled) {
        // With undo off, the value is fixed after it is set.
        field.setValueFixed(true);
      }
      field.setModified();
      field.refreshDisplay();

      // Status 1 tells the dispatcher that the field was updated.
      disp.setUpdateStatus(1);
    }
  }

  private void processAssembly(String assemblyContent, boolean isGuiThreadExecution) {
    if (assemblyContent != null && assemblyContent.length() > 0) {
    }
  }

  /**
   * Same test as isProcessableEvent but without codes 1005 and 1006. Events with those two codes
   * therefore skip the direction check in shouldExecuteNow but still face the flow mode check.
   */
  private boolean isProcessableEventStrict(EventHandler evHandler) {
    boolean isProcessable = true;
    Event event = evHandler.getEvent();
    switch (event.getEventType()) {
      case 'S':
      case 'U':
        break;
      case 'I':
        int code = event.getInternalCode();
        if (code == 1001 || code == 1002
            || code == 1003 || code == 1004
            || code == 1008) {
          break;
        }
      default:
        isProcessable = false;
        break;

    }
    return isProcessable;
  }
  
  /**
   * Passes the exec command of this operation to the task's local data.
   */
  private boolean executeServerCommand(ClientTask task) {
    ExecOperCommand execComm = CastHelper.cast(ExecOperCommand.class, serverCommand);

    execComm.setOperation(this);
    execComm.setTask(task);

    // The owning task's local data processes the command bound to this operation and the caller
    // task; its success lets updateField go ahead without the server.
    return getTask().getLocalData().process(serverCommand).succeeded();
  }

  /**
   * Local execution hands the work to sendCommand.
   */
  private void executeLocal(ClientTask task) {
    sendCommand(task);
  }

  /**
   * Is the OPER @wait attribute checked.
   * 
   * @return true if yes, false otherwise.
   */
  private boolean isWaiting() {
    return waitFlag.getValue();
  }

  private void runCommandProgram()
  {
	  // Uses the owning task and this operation's parsed public name, arguments, global params
	  // flag and description.
	  runParallelProgram(task, publicName, argList, copyGlobalParams, programDescription);
  }

  /**
   * Is the OPER @condition attribute true.
   * 
   * @return true if yes, false otherwise.
   */
  private boolean hasCondition() {
    return condition.getValue();
  }

  /**
   * Shows a message or message box and returns true only for verify modes 'E' and 'R'; execute
   * passes this result back to its caller. Text and title come from their expressions when set,
   * evaluated as Unicode up to 255 characters, or else from the static attributes.
   */
  private boolean executeMessage() {
    boolean isVerify = ((mode == 'E') || (mode == 'R'));
    String textValue;
    String titleValue;
    if (expression == null) {
      textValue = text;
    } else {
      textValue = expression.evaluate(DataType.UNICODE, 255);
    }

    if (titleExp == null) {
      titleValue = this.title;
    } else {
      titleValue = titleExp.evaluate(DataType.UNICODE, 255);
    }

    // A null text or title becomes empty; an empty text shows nothing but still runs the mode
    // handling below.
    String txt = (textValue == null) ? "" : StringUtil.normalize(textValue);
    String title = (titleValue == null) ? "" : StringUtil.normalize(titleValue);

    if (errorLogAppend){
      // The log entry names the application URI, or the program name when no URI is set.
      String fileName = ClientManager.getInstance().getApplicationUri() == null ? null : ClientManager.getInstance().getApplicationUri().toString();
      if (fileName == null){
        fileName = ClientManager.getInstance().getPrgName();
      }
      Logger.getInstance().writeErrorToLog(txt+", program : " + fileName);
    }

    if (display == 'S') {
      if (!StringHelper.isNullOrEmpty(txt)) {
        Dispatcher.getInstance().logMessage(txt);
        boolean isStartedFromStudio = ClientManager.isStartedFromStudio();
        ClientTask contextTask = (ClientTask) task.getTaskMenu();
        Manager.showMessage(contextTask, txt, isStartedFromStudio);
      }
    } else {
      if (!StringHelper.isNullOrEmpty(txt)) {
        // Text and title are translated through the environment store before they are shown.
        txt = ClientManager.getInstance().getEnvStore().translate(txt);
        title = ClientManager.getInstance().getEnvStore().translate(title);

        // A default button expression overrides the static number; its numeric result is converted
        // to an int.
        int defBtnNum =
            (defaultButtonExp == null ? defaultButton : defaultButtonExp.evaluateAs(DataType.NUMERIC)
                .getNumeric().toInt());
        // Example: buttons 'Y' (3), image 'Q' (32) and default button 2 (256) give 3 | 32 | 256 =
        // 291.
        int messageBoxStyle =
            parseOperCode(buttons) | charToPropFlags(image) | toMaskBits(defBtnNum);

        // in Japanese mode the text may carry the title after a '|'
        if (DisplayWidth.isJapanese()) {
          final int index = txt.indexOf('|');
          // For "Body|Head" the index is 4, giving the title "Head" and the text "Body".
          if (index >= 0 && index < txt.length()) {
            title = txt.substring(index + 1);
            txt = txt.substring(0, index);
          }
        }

        ClientTask contextTask = (ClientTask) task.getTaskMenu();
        GuiWindow wnd = null;
        // An aborting menu task gives no window, so the current task's active form is used instead
        // when there is one.
        if (!contextTask.getTaskHolder().isAborting()) {
          wnd = (GuiWindow) contextTask.getActiveForm();
        }
        if (wnd == null && ClientManager.getInstance().getCurrentTask() != null) {
          wnd = (GuiWindow) ClientManager.getInstance().getCurrentTask().getActiveForm();
        }

        // The returned button number goes to the return field; a null field ignores it.
        int result = FormBridge.showMessageBox(wnd, title, txt, messageBoxStyle);

        setFieldValueFromInt(result, returnField);
      }
    }

    // Mode 'E' clears any pending resume index and moves the task forward again.
    if (mode == 'E' && task.getResumeIndex() > -1) {
      task.setResumeIndex(-1);
      task.setDirection(Direction.FORE);
    }

    if (mode == 'R') {
      // Mode 'R' stores this operation's position among the trigger event's actions, found by
      // server id, as the resume point and reverses the task direction.
      task.setResumeIndex(triggerEvent.getActions().indexOf(serverId, 0));
      Direction dir = task.getDirection();
      task.setDirection((dir == Direction.FORE ? Direction.BACK : Direction.FORE));
      Direction dirState = task.getDirectionState();
      task.setDirectionState(Direction.NONE);
      // The resulting direction state is FORE when the previous state was BACK, and BACK when it
      // was FORE or NONE.
      task.setDirectionState(dirState != Direction.FORE && dirState != Direction.NONE ? Direction.FORE
          : Direction.BACK);
    }

    return isVerify;
  }

  private boolean continueExecution() {
    return true;
  }

  private boolean continueBlockElse() {
    return true;
  }

  /**
   * With a target field, the result is stored without firing events; without one, the expression
   * is evaluated as boolean and the result is discarded.
   */
  private void evaluateExpression() {
    if (field != null) {
      String data = expression.evaluate(field.getType(), field.getSize());
      field.setValue(data, (data == null), true, true, false);
      field.refreshDisplay();
    } else {
      expression.evaluate(DataType.BOOLEAN, 0);
    }
  }

  /**
   * Opens the resolved text, taken from the expression as alpha up to 2048 characters or from the
   * static text, after environment variables are substituted. The opener runs first. For "print:"
   * text in any letter case, the print preview also opens, and the error and return value are
   * ignored. Otherwise errors are shown and logged, and the return value is stored in the field
   * when there is one.
   */
  private void openFileOrUrl() {
    String txt = (expression == null ? text : expression.evaluate(DataType.ALPHA, 2048));
    txt = ClientManager.getInstance().getEnvBuffer().resolveVariables(txt);
    boolean waitOnClose = waitFlag.getValue();

    ValueHolder errorMessageContainer = new ValueHolder(null);
    int retVal = ExternalLinkOpener.open(txt, waitOnClose, showMode, errorMessageContainer);
    String errorMessage = (String) errorMessageContainer.value;
    
    if(txt.toLowerCase().startsWith("print:")){
      openPrintPreview(txt);
      
    }else{

      if (errorMessage != null) {
        Manager.showMessage((ClientTask) task.getTaskMenu(), errorMessage, false);
        Dispatcher.getInstance().logError(errorMessage);
        Logger.getInstance().writeErrorToLog(errorMessage);
      }
  
      if (field != null) {
        BcdDecimal bcd = new BcdDecimal();
        bcd.setInt(retVal);
        String data = bcd.toHexString();
        field.setValue(data, false, true, true, false);
        field.refreshDisplay();
      }
    }
  }

  /**
   * Decides by the condition, the direction and the flow mode whether the operation runs now.
   * 
   * @return true if the operation should be executed, false if not.
   */
  private boolean shouldExecuteNow() {
    // Returns false when the condition is false. Otherwise a NONE direction state counts as FORE
    // and a NONE flow mode as STEP. Direction is checked only for strictly processable events and
    // flow mode only for processable ones, so other events run whenever the condition holds.
    // Example: an internal event with code 1005 skips the direction check, but an operation with
    // FAST flow mode still needs a FAST task.
    boolean shouldExecuteNow = true;
    boolean isProcessableEvent = isProcessableEvent(triggerEvent);
    boolean isProcessableEventStrict = isProcessableEventStrict(triggerEvent);
    Direction dirState = task.getDirectionState();
    TaskMode taskMode = task.getFlowMode();

    if (!hasCondition()) {
      shouldExecuteNow = false;
    } else {
      if (dirState == Direction.NONE) {
        dirState = Direction.FORE;
      }

      if (taskMode == TaskMode.NONE) {
        taskMode = TaskMode.STEP;
      }

      boolean dirOk = true;
      boolean flowOk = false;

      if (isProcessableEventStrict) {
        switch (direction) {
          case FORWARD:
            dirOk = (dirState == Direction.FORE);
            break;
          case BACKWARD:
            dirOk = (dirState == Direction.BACK);
            break;
          case COMBINE:
            dirOk = true;
            break;
          default:
            // Direction values other than the three listed block execution.
            dirOk = false;
            break;
        }
      }

      if (dirOk) {
        if (!isProcessableEvent) {
          flowOk = true;
        } else {
          switch (flowMode) {
            case FAST:
              flowOk = taskMode == TaskMode.FAST;
              break;
            case STEP:
              flowOk = taskMode == TaskMode.STEP;
              break;
            case COMBINE:
              flowOk = true;
              break;
            default:
              flowOk = false;
              break;
          }
        }
      }

      shouldExecuteNow = flowOk && dirOk;
    }

    return shouldExecuteNow;
  }

  private void validateAsmUrl() {
    if (assemblyName != null && methodName == null) {
    }
  }

  // ////////////////////////////////////////////////////////////
  // member access functions
  // ////////////////////////////////////////////////////////////

  public TaskKey getTaskHandle() {
    return taskHandle;
  }

  /**
   * Sends the exec command of this operation to the server.
   * 
   * @param task
   */
  public final void sendCommand(ClientTask task) {
    // An exec command must exist, which needs a server id in the XML. A subform owner binds the
    // command to the caller task, and any other owner binds it to none. The command is sent
    // through the owning task holder's commands table together with the caller task.
    ExecOperCommand exec = (ExecOperCommand) serverCommand;
    Assert.check(exec != null);
    if (this.task.isSubform()) {
      exec.setTask(task);
    } else {
      exec.setTask((ClientTask) null);
    }
    exec.setExecutionContext(ClientManager.getInstance().getEventManager().getExecutionContext());
    exec.setOperation(this);
    ClientManager.getInstance()
        .sendCommand(this.task.getTaskHolder().getCommandsTable(), this.serverCommand, null, task);
  }

  /**
   * initialize the data members of the class
   * 
   * @param task
   * @param event
   */
  protected final void initFromXml(ClientTask task, EventHandler event) {
    // Sets the task and trigger event before reading, because initElements and the exec command
    // builder use both; then reads tags until initInnerObject returns false.
    String el;
    XmlReader reader = ClientManager.getInstance().getXmlParser();

    this.task = task;
    this.triggerEvent = event;

    // fill inner objects from xml
    do {
      el = reader.getNextTag();
    } while (initInnerObject(reader, el, task));

  }

  void setTaskHandle(TaskKey value) {
    taskHandle = value;
  }

  public void parseTaskDefinition(XmlReader reader) {
    try {
      // The element is reparsed as UTF-8 bytes, and the callback receives this operation. Any
      // throwable, checked or not, is rethrown unchanged.
      String xmlStr = reader.readElementXml();
      CreateTaskDefinitionListener callback = new CreateTaskDefinitionListener(this);
      new TaskDefinitionIdParser(callback).parse(xmlStr.getBytes("UTF-8"));
    } catch (Throwable exception) {
      throw sneakyThrow(exception);
    }
  }

  /**
   * Appends a text describing the operation. Used in task dump.
   */
  public final void describe(StringBuilder text) {
    // Appends a label by operation type. Update and evaluate read the field or expression id, and
    // raise event appends the handler description and the wait flag.
    switch (operType) {
      case 5: {
        text.append("Block If");
        break;
      }

      case 9: {
        text.append("Update " + field.getVarName() + " with Exp #" + expression.getId());
        break;
      }

      case 2: {
        text.append("Verify: ");
        if (expression == null) {
          text.append(this.text);
        } else {
          text.append("Exp #").append(expression.getId());
        }
        break;
      }

      case 14: {
        text.append("Raise Event:");
        eventHandler.appendDescription(text);
        text.append(" (Wait={ " + (isWaiting() ? 'Y' : 'N') + "})");
        break;
      }

      case 8: {
        text.append("Evaluate Exp #").append(expression.getId());
        break;
      }

      case 99: {
        text.append("Run server-side operation");
        break;
      }

      case 97: {
        text.append("Block Loop");
        break;
      }

      case 6: {
        text.append("End Block");
        break;
      }

      case 98: {
        text.append("Block Else");
        break;
      }

      case 13: {
        text.append("Invoke OS");
        break;
      }
      case 7: {
    	  text.append("Call program");
    	  break;
      }

      default: {
        text.append("<<Unknown Operation Code {" + operType + "0}>>");
        break;
      }
    }
  }

  /**
   * Executes the operation when its condition allows it.
   * 
   * @param forceExe
   * @return false if the operation was not executed
   */
  public final boolean execute(boolean forceExe) {
    

    // The caller task comes from the event manager's current event and is null when no event is
    // running.
    EventHandler2 curEvenHandler = ClientManager.getInstance().getEventManager().getCurrentEvent();
    Dispatcher disp = Dispatcher.getInstance();
    ClientTask task;
    boolean runOperation;

    if (curEvenHandler != null) {
      task = curEvenHandler.getCallerTask();
    } else {
      task = null;
    }

    // When forceExe is false, a server-side operation (99) whose stored condition is true runs
    // without consulting shouldExecuteNow. In every other case, forceExe true included,
    // shouldExecuteNow decides.
    runOperation = (!forceExe && (forceExe || operType == 99 && condition.getStoredValue()))
        || shouldExecuteNow();

    if (runOperation) {
      // Block Loop and End Block are not logged when they run.
      if (operType != 97 && operType != 6)
      {
        disp.logOperation(this, this.task.getMode(), this.task.getDirectionState(), true);
      }

      try {
        // Block If, Verify, local Block Loop and Block Else return their own result; every other
        // type returns true after the switch.
        switch (operType) {
          case 5:
            return continueExecution();

          case 2:
            return executeMessage();

          case 9:
            updateField(task);
            break;

          case 99:
            sendCommand(task);
            break;

          case 14:
            raiseEvent(task, forceExe);
            break;
          case 7:
           
        	  // With an assembly name, the call ends after validateAsmUrl. With a public name and
        	  // parallel support, it launches a parallel program. With no subform control, it
        	  // sends the exec command; otherwise it targets the subform control.
        	  CommandsProcessor m = ClientMode.forOperation(this);
            if (assemblyName != null) {
              validateAsmUrl();
              break;
            }
            else
            {
            if (publicName != null && m.canRunParallel()) {
                runCommandProgram();
              break;
              }
            else {
                if (subformCtrl == null) {
                  executeLocal(task);
                } else {
                  boolean waitForResponse = true;
                  if (checkByServer) {
                    // The command is first sent in check-only mode and the flag is cleared
                    // afterwards, so the later send is a full one.
                    ExecOperCommand exec = (ExecOperCommand) serverCommand;
                    Assert.check(exec != null);
                    exec.setCheckOnly(true);
                    executeLocal(task);
                    exec.setCheckOnly(false);

                    // The subform is loaded only when the event manager does not find this
                    // operation, that is, when findOperationIndex returns -1 or less.
                    waitForResponse = (ClientManager.getInstance().getEventManager().findOperationIndex(this, true) <= -1);
                  }

                  if (waitForResponse) {
                    ControlItem guiControl =
                        (ControlItem) ((GuiWindow) this.task.getForm()).getControlByName(subformCtrl);
                    if (guiControl != null) {
                      ClientTask subTask = guiControl.getSubform();
                      if (subTask != null) {
                        // A subform task that fails to execute ends the call without sending the
                        // exec command.
                        if (subTask.execute(true, false, true,
                            false)) {
                          ClientTask parent = (ClientTask) guiControl.getForm().getTask();
                          // A started subform is registered with the parent task's subform
                          // handler.
                          parent.getSubformHandler().subformCreated(parent, subTask);
                        } else {
                          break;
                        }
                      }
                      if (ModuleSelector.getCurrent() != null &&
                          ModuleSelector.getCurrent().isInside(guiControl)) {
                        this.task.setRetainFocus(false);
                      }
                      this.task.setRetainFocus(retainFocus.getValue());
                    }
                    executeLocal(task);
                  }
                }
              }
            }
            break;

          case 97:
            // A Block Loop not marked for server execution just continues locally.
            if (!isExecOnServer()) {
              return continueExecution();
            }
            sendCommand(task);
            break;

          case 98:
            return continueBlockElse();

          case 13: 
            openFileOrUrl();
            break;

          case 8:
            evaluateExpression();
            break;

          default:
            Logger.getInstance().writeErrorToLog("There is no such type of operation " + operType);
            break;
        }
      } catch (Exception e) {
        throw e;
      }
      return true;
    } else {
      // Every skipped operation except Block Loop is logged as not executed.
      if (operType != 97) {
        disp.logOperation(this, this.task.getMode(), this.task.getDirectionState(), false);
      }
      
      return false;
    }
    
    
  }

  public CallOperationMode getCallMode() {
    return callMode;
  }

  protected final void setEnd(int value) {
    end = value;
  }

  /**
   * @return true when the operation runs under a condition (not a constant Y)
   */
  public boolean isConditional() {
    // True unless the condition is a constant whose stored value is true.
    return !condition.isConstant() || !condition.getStoredValue();
  }

  public void setTask(ClientTask task) {
    this.task = task;
  }

  public ClientTask getTask() {
    return task;
  }

  protected final void setClose(int value) {
    close = value;
  }

  public final int getType() {
    return operType;
  }

  public final int getServerId() {
    return serverId;
  }

  public final int getBlockEnd() {
    return end;
  }

  public final int getNextBlock() {
    return close;
  }

  public final String getTaskId() {
    return task.getTaskName();
  }

  /**
   * The trigger event's owner task id, as text, identifies the event in server commands.
   */
  public final String getEventId() {
    return "" + triggerEvent.getOwnerTaskId();
  }

  public final boolean isExecOnServer() {
    return execOnServer;
  }

  public ExpressionList getArgList() {
    return argList;
  }

  public DataElement getField() {
    return field;
  }

  public String getSubformCtrl() {
    return subformCtrl;
  }

  /**
   * A call operation counts as a program call only in PROGRAM or SUB_TASK call mode.
   */
  public boolean isProgramCall() {
    return getType() == 7
        && (getCallMode() == CallOperationMode.PROGRAM || getCallMode() == CallOperationMode.SUB_TASK);
  }

  // rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased at runtime, so the original throwable is thrown as is. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }

  // ////////////////////////////////////////////////////////////
  // constants - used by different functions in the class
  // ////////////////////////////////////////////////////////////
  static final String MG_ATTR_TITLE = "title";
  /**
   * Attribute names matched by initElements.
   */
  static final String MG_ATTR_DISPLAY = "display";
  static final String MG_ATTR_MODE = "mode";
  static final String MG_ATTR_PUBLIC_NAME = "public_name";
  static final String MG_ATTR_OPER_CALL_MODE = "operCallMode";
  static final String MG_ATTR_SUBFORM_CTRL = "subformCtrl";
  
  static final String MG_COPY_GLOBAL_PARAMS = "copy_global_params";
  final static String MG_CHECK_BY_SERVER = "checkByServer";

  /**
   * Inner tag names that start an event, start the operation attributes, or end the operation,
   * matched by initInnerObject.
   */
  static final String MG_TAG_EVENT = "event";
  static final String MG_TAG_OPER = "oper";
  static final String END_TAG_OPER = "/oper";

  static final String MG_ATTR_ARG_LST = "arglist";

  static final String MG_ATTR_SERVER_ID = "serverid";
  static final String MG_ATTR_EXEC_ON_SERVER = "execOnServer";

  final static String MG_ATTR_ASSEMBLY_URL = "asm_url";
  final static String MG_ATTR_ASSEMLY_NAME = "asm_name";
  final static String MG_ATTR_ASSEMLY_CONTENT = "asm_content";
  final static String MG_ATTR_GUI_THREAD_EXECUTION = "isGuiThreadExecution";
};
