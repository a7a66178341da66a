package com.torrazo.richclient.commands.ClientToServer;

public class FetchCommand extends ClientToServerCommand {
}
