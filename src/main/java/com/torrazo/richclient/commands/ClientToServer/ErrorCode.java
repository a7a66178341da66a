package com.torrazo.richclient.commands.ClientToServer;

public class ErrorCode extends ClientToServerCommand {
}
