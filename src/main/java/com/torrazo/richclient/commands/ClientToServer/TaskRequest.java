package com.torrazo.richclient.commands.ClientToServer;

public class TaskRequest extends ClientToServerCommand {
}
