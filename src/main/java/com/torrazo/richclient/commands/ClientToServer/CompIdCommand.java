package com.torrazo.richclient.commands.ClientToServer;

public class CompIdCommand extends ClientToServerCommand {
}
