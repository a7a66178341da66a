package com.torrazo.richclient.commands.ServerToClient;

public class ResponseCommand extends ServerCommand {
}
