package com.torrazo.richclient.rt;

public enum SyncLocation {
}
