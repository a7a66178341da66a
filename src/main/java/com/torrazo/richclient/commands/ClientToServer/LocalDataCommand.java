package com.torrazo.richclient.commands.ClientToServer;

public class LocalDataCommand extends ClientToServerCommand {
}
