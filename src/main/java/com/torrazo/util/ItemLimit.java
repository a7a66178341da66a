package com.torrazo.util;

/** how many items a list control holds */
public enum ItemLimit {
	UnlimitedItems
}
