package com.torrazo.richclient.rt;

public class LinksParser {
}
