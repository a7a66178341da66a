package com.torrazo.richclient.data;

public class DataCache {
}
