package com.torrazo.richclient.commands.ClientToServer;

public class InputRequest extends ClientToServerCommand {
}
