package com.torrazo.richclient.commands.ClientToServer;

public class DataviewCommand extends ClientToServerCommand {
}
