package com.torrazo.richclient.commands.ClientToServer;

public class ClientToServerRequest extends ClientToServerCommand {
}
