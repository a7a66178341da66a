package com.torrazo.richclient.commands.ClientToServer;

public class EventCommand extends ClientToServerCommand {
}
