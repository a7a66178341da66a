package com.torrazo.richclient.commands.ClientToServer;

public class ClientTargetedCommand extends ClientToServerCommand {
}
