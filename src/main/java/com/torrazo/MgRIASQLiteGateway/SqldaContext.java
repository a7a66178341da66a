package com.torrazo.MgRIASQLiteGateway;

import android.database.Cursor;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;

import java.util.ArrayList;

/**
 * The SQLDA state of a cursor's plan: its SQL variables, the key it is positioned by,
 * the operators of its ranges and the rows of the open query.
 */
public class SqldaContext {
	public Sqlda sqlda;
	/**
	 * Empty, not null, until a key is stored.
	 */
	public byte[] keyBuffer = new byte[0];
	public KeyDefinition keyDefinition;
	public ArrayList<Integer> fieldIndexes = new ArrayList<Integer>();
	public ArrayList<Integer> joinFlags = new ArrayList<Integer>();
	/**
	 * Null until built, unlike the other lists.
	 */
	public ArrayList<Integer> keyFieldIndexes;
	public boolean hasJoinParent;
	public int rangeFieldCount;
	/** the columns and operators of the ranges, in the order of their SQL variables */
	public ArrayList<FieldDefinition> rangeFields = new ArrayList<FieldDefinition>();
	public ArrayList<Character> rangeOperators = new ArrayList<Character>();
	/**
	 * Null while no query is open.
	 */
	public Cursor rows;
}
