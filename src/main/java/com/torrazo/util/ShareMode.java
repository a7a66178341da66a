package com.torrazo.util;

/** what others may do with a table a cursor has open (no mode is named by the client yet) */
public enum ShareMode {
}
