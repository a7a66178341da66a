/*
 * Collects a null flag, a type character and an escaped value from the attributes; execute then
 * hands the value and its type, or null, to the listener.
 */
package com.torrazo.richclient.commands.ServerToClient;

import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

/**
 * Passes a value received from the server to the listener.
 */
public class SetValueCommand extends ServerCommand {

    boolean isNull;
    String value;
    DataType attribute = DataType.NONE;

    @Override
    public void execute(ChangeListener listener) {
        // The null flag takes precedence, and the type is forced to NONE whatever attr said.
        if (isNull)
            listener.onChange(null, DataType.NONE);
        else {
            // A missing value is delivered as an empty string with the parsed type.
            if (value == null) {
                value = "";
            }
            listener.onChange(value, attribute);
        }
    }

    @Override
    public void setAttribute(String tag, String value) {
        if (tag.equals("null")) {
            // Only the value 1 marks a null; any other number leaves the flag false.
            isNull = (XmlReader.parseInt(value) == 1);
        } else if (tag.equals("attr")) {
            // Only the first character selects the type; the value must not be empty.
            attribute = DataType.fromChar(value.charAt(0));
        } else if (tag.equals("val")) {
            // The value is unescaped at parse time, so execute passes on the decoded text.
            this.value = XmlReader.unescape(value);
        } else {
            super.setAttribute(tag, value);
        }
    }
}
