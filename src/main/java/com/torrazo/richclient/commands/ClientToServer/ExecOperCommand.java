package com.torrazo.richclient.commands.ClientToServer;

public class ExecOperCommand extends ClientToServerCommand {
}
