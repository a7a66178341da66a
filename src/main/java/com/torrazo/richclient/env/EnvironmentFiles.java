package com.torrazo.richclient.env;

public class EnvironmentFiles {
}
