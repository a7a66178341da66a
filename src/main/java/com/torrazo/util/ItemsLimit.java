package com.torrazo.util;

/** how many items a selection control holds */
public enum ItemsLimit {
	UnlimitedItems
}
