package com.torrazo.richclient.exp;

public final class ValueComparer {
}
