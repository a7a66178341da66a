package com.torrazo.richclient.rt;

public class RuntimeContext {
}
