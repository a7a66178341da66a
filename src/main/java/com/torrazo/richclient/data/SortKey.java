package com.torrazo.richclient.data;

public class SortKey {
}
