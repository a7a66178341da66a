package com.torrazo.richclient.commands.ClientToServer;

public class ApCommand extends ClientToServerCommand {
}
