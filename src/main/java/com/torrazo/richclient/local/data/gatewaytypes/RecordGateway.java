/*
 * Declares the record operations a local data gateway offers, each returning a GatewayResult. The
 * create variants build results from different inputs: a record type number, table definitions, a
 * cursor, names, field arrays, open options or a GatewayRequest. The other operations (count,
 * delete, insert, update, refresh, locate) each take a single GatewayRequest.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.AccessMode;
import com.torrazo.util.DataType;
import com.torrazo.util.OpenMode;
import com.torrazo.util.ShareMode;

import java.util.List;

/**
 * Data gateway operations.
 */
public interface RecordGateway 
{
	public GatewayResult createByIndex( int recordType );

	public GatewayResult createByValue( TableDefinition table );

	/**
	 * Parameter order is table2 before table1, so callers must pass them in that order.
	 */
	public GatewayResult createBetween( TableDefinition table2, TableDefinition table1, CursorData cursor );

	public GatewayResult createByField( TableDefinition table, CursorData cursor, String name );

	/**
	 * The jumps list is a raw List, so the signature does not restrict what its elements are.
	 */
	public GatewayResult createWithOptions( TableDefinition table, CursorData cursor, String name, AccessMode options,  ShareMode mode,  OpenMode formula, List jumps );

	/**
	 * The types array and the fields array are passed separately.
	 */
	public GatewayResult createWithFields( CursorData cursor, String name, DataType[] types, ValueHolder type, FieldDefinition[] fields );

	public GatewayResult createByFlag( CursorData cursor, boolean asc, ValueHolder intervals, ValueHolder index );

	public GatewayResult createByRequest( GatewayRequest request );

	public GatewayResult createByRequestField( GatewayRequest request, CursorData cursor );

	public GatewayResult createByName( String name, ValueHolder indexes );

	public GatewayResult createLocate( TableDefinition table, CursorData cursor, String name );

	/**
	 * Takes only a GatewayRequest, like the count, delete, insert, update, refresh and locate
	 * operations below.
	 */
	public GatewayResult createSorted( GatewayRequest request );

	public GatewayResult count( GatewayRequest request );

	public GatewayResult delete( GatewayRequest request );
	
	public GatewayResult insert( GatewayRequest request );
	
	public GatewayResult update( GatewayRequest request );
	
	public GatewayResult refresh( GatewayRequest request );
	
	public GatewayResult locate( GatewayRequest request );
}
