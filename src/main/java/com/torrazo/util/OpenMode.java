package com.torrazo.util;

/** how a cursor opens its table (no mode is named by the client yet) */
public enum OpenMode {
}
