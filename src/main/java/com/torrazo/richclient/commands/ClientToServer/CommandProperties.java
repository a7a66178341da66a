package com.torrazo.richclient.commands.ClientToServer;

public class CommandProperties {
}
