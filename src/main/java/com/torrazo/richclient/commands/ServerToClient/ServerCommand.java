/*
 * Holds the state every server command shares (index, task id, old id and path) and handles the
 * "taskid" and "oldid" tags that subclasses pass up, ignoring any other tag. Commands are
 * non-blocking unless a subclass overrides isBlocking.
 */
package com.torrazo.richclient.commands.ServerToClient;

import com.torrazo.richclient.commands.Command;
import com.torrazo.util.StringUtil;

/**
 * Base class for all server-to-client commands. These commands represent data
 * and instructions coming from the server to the client
 */
public abstract class ServerCommand implements Command {
    private int index;
    private String taskId;
    /**
     * Null means no oldid attribute was received; hasOldId tests exactly that.
     */
    private String oldId = null;
    private String path;

    @Override
    public void setIndex(int i) {
        index = i;
    }

    protected void setTaskId(String id) {
        taskId = id;
    }

    @Override
    public void setAttribute(String name, String value) {
        if (name.equals("taskid")) {
            taskId = value;
        } else if (name.equals("oldid")) {
            // The id is normalized the same way subclasses normalize their new ids.
            oldId = StringUtil.normalizeId(value);
        }
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public int getIndex() {
        return index;
    }

    protected void setPath(String p) {
        path = p;
    }

    @Override
    public boolean hasOldId() {
        return (oldId != null);
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public boolean isServerCommand() {
        return true;
    }
}
