/*
 * Keeps an ordered list of Argument items plus an optional text. The list is built by copying
 * another list, by wrapping ExpVal values, or by decoding strings, and is read back by index or
 * serialized. items stays null until something is stored, and size() then reports 0. fill,
 * parseItems, loadItems and splitItems each replace the whole list, while addItem appends.
 */
package com.torrazo.richclient.rt;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.unipaas.management.tasks.ManagedTask;
import com.torrazo.util.DataType;
import com.torrazo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * represents a list of expressions.
 */
public class ExpressionList {
  private String text;
  private List   items;

  public ExpressionList() {
  }

  public ExpressionList(ExpressionList val) {
    this();
    // A null source leaves items null, so this copy reports size 0.
    if (val == null) {
      items = null;
    } else {
      items = new ArrayList();

      for (int i = 0; i < val.size(); i++) {
        items.add(new Argument(val.getItem(i)));
      }
    }
  }

  public ExpressionList(Argument val) {
    this();
    addItem(val);
  }

  public ExpressionList(ExpVal[] expressionsArray) {
    this();
    int size = expressionsArray.length;

    // An empty array leaves items null rather than holding an empty list.
    if (size == 0) {
      items = null;
    } else {
      items = new ArrayList();

      for (int i = 0; i < size; i++) {
        items.add(new Argument(expressionsArray[i]));
      }
    }
  }

  public Argument getItem(int i) {
    Argument res = null;
    // Out-of-range indices return null instead of throwing: on a 2-item list, both -1 and 2 give
    // null.
    if ((i >= 0) && (i < size()))
      res = (Argument) items.get(i);
    return res;
  }

  public Argument get(int i) {
    return getItem(i);
  }

  public String getText() {
    return text;
  }

  public String formatItem(int i, DataType type, int length) {
    Argument item = getItem(i);
    // A missing item yields null instead of an evaluated string.
    return (item == null) ? null : item.evaluate(type, length);
  }

  /**
   * Items are joined with a comma between them and none at the end, and the flag is passed on to
   * each Argument.
   */
  public String serialize(boolean serializeNullAsUnknown) {
    StringBuilder builder = new StringBuilder();

    for (int i = 0; i < this.size(); i++) {
      if (i > 0)
        builder.append(",");
      ((Argument) items.get(i)).appendTo(builder, serializeNullAsUnknown);
    }

    return builder.toString();
  }

  /**
   * typeStr and nullStr hold one character per argument, and valStr holds one value per argument,
   * so each needs at least size entries. Any null character other than '0' marks that argument as
   * null.
   */
  public void fill(int size, String typeStr, String[] valStr, String nullStr) {
    items = new ArrayList();

    // going over all arguments
    for (int i = 0; i < size; i++) {
      Argument arg = new Argument();

      arg.setValue(DataType.fromChar(typeStr.charAt(i)), valStr[i], nullStr
          .charAt(i) != '0');

      items.add(arg);
    }
  }

  public void addItem(Argument item) {
    if (items == null)
      items = new ArrayList();
    items.add(item);
  }

  public void setText(String text) {
    this.text = text;
  }

  public void parseItems(String strToParse, ClientTask task) {
    // Each '$'-separated token becomes one Argument, filled against the given task.
    String[] strArr = StringUtil.tokenize(strToParse, "$");
    int size = strArr.length;

    items = new ArrayList();
    for (int i = 0; i < size; i++) {
      Argument arg = new Argument();
      arg.fillData(strArr[i], task);
      items.add(arg);
    }
  }

  /**
   * reads the arguments of a '$' separated list
   */
  public void parse(String strToParse, ClientTask task) {
    parseItems(strToParse, task);
  }

  /**
   * A null list clears items. Otherwise each string is filled against the task found by
   * runTimeTaskId, cast to ManagedTask.
   */
  public void loadItems(ArrayList argStrList, int runTimeTaskId) {
    if (argStrList == null)
      items = null;
    else {
      items = new ArrayList();

      ClientTask task = TaskManager.getInstance().getTask(runTimeTaskId);
      for (int i = 0; i < argStrList.size(); i++) {
        Argument arg = new Argument();
        arg.fillFromTask((String) argStrList.get(i),
            (ManagedTask) task);
        items.add(arg);
      }
    }
  }

  public int size() {
    return items == null ? 0 : items.size();
  }

  /**
   * splits string into its argument expressions
   */
  public void splitItems(String encodedArgList) {
    // Splits only on commas that are not preceded by a backslash, so a\,b,c gives two pieces: a\,b
    // and c. String.split also drops trailing empty pieces.
    String[] expressions = encodedArgList.split("(?<!\\\\),"); // split the
    // arguments

    items = new ArrayList();
    for (int i = 0; i < expressions.length; i++) {
      Argument expArg = new Argument();
      expArg.parse(expressions[i]);
      items.add(expArg);
    }
  }
}
