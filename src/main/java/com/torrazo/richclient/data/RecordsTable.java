package com.torrazo.richclient.data;

public class RecordsTable extends RecordsTableBase {
}
