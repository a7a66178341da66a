package com.torrazo.richclient.data;

public abstract class RecordsTableBase {
}
