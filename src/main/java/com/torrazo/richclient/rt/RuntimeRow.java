package com.torrazo.richclient.rt;

public class RuntimeRow {
}
