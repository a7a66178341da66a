package com.prirara.java.elemnts;

import java.util.ArrayList;

/** the images of an image list, by index */
public class TileList extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}
