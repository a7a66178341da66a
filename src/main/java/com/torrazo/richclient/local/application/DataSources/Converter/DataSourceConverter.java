package com.torrazo.richclient.local.application.DataSources.Converter;

import android.util.Xml;

import com.torrazo.http.HttpFetcher;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.ClientSource;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.application.DataSources.DataSourceParser;
import com.torrazo.richclient.local.application.DataSources.Converter.commands.ConvertCommand;
import com.torrazo.richclient.local.application.DataSources.Converter.commands.ConvertTableCommand;
import com.torrazo.richclient.local.application.DataSources.Converter.commands.DropTableCommand;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.BlobConvertStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.ConvertValueStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.DateConvertStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.NumericFormatConvertStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.NumericParseConvertStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.TextConvertStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.TimeConvertStrategy;
import com.torrazo.richclient.local.application.DataSources.Converter.convertValueStrategies.UnicodeConvertStrategy;
import com.torrazo.richclient.local.data.cursor.Cursor2;
import com.torrazo.richclient.local.data.cursor.CursorFactory;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCursorCommand;
import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.RecordBuffers;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyFlags;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.SegmentFlags;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableOpenFlags;
import com.torrazo.richclient.sources.SourceException;
import com.torrazo.richclient.sources.SourceManager;
import com.torrazo.richclient.sources.SourceSession;
import com.torrazo.unipaas.GuiManager;
import com.torrazo.unipaas.gui.CursorType;
import com.torrazo.util.AccessMode;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.DataTypeUtil;
import com.torrazo.util.Logger;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.Xml.XmlReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Compares the cached and remote data source definitions, copies changed tables into conversion
 * tables, and queues drop and convert commands to run later.
 */
public class DataSourceConverter {
    
    private List<ConvertCommand> commands = new ArrayList<ConvertCommand>();
    private byte[] cachedBytes;

    // ----------------------Compare Methods----------------------

    /**
     * Compares two columns attribute by attribute
     */
    private ComparisonResult compareColumns(FieldDefinition col1, FieldDefinition col2) {
        ComparisonResult ret = ComparisonResult.FAILED;

        // Every attribute must match exactly, except the database name, which is compared ignoring
        // case.
        if ((col1.getAttr() == col2.getAttr() && col1.getName().equals(col2.getName())
                && col1.getDbName().equalsIgnoreCase(col2.getDbName()) && col1.getPicture().equals(col2.getPicture())
                && col1.getLength() == col2.getLength() && col1.getNullDisplay().equals(col2.getNullDisplay())
                && col1.isNullable() == col2.isNullable() && col1.getDbType().equals(col2.getDbType())
                && col1.getDecimals() == col2.getDecimals() && (col1.isUnicode() == col2.isUnicode()))) {
            ret = ComparisonResult.SUCCESS;
        }

        return ret;
    }

    /**
     * Compares two keys.<br>
     * Two virtual keys are always considered equal. Otherwise the following has to be true:<br>
     * 1. Both keys' number of segments has to be equal.<br>
     * 2. One key can't have duplicate mode while the other has unique mode.<br>
     * 3. One key can't be virtual while the other is real.<br>
     * 4. If one key is primary, the other has to be primary as well, and vice-versa.<br>
     * 5. The fields and the directions of each the key's segments have to match.<br>
     */
    private ComparisonResult compareKeys(KeyDefinition key1, KeyDefinition key2) {
        // A pair of virtual keys matches before the segment counts are even compared. Each mode
        // and type rule fails only when both conflicting flags are present, so a key with neither
        // flag passes that rule.
        ComparisonResult ret = ComparisonResult.FAILED;

        // virtual keys are equals
        if (key1.hasMask(KeyFlags.KEY_TYPE_VIRTUAL)
                && key2.hasMask(KeyFlags.KEY_TYPE_VIRTUAL)) {
            ret = ComparisonResult.SUCCESS;
        } else {
            if ((key1.segments.size() != key2.segments.size()))
                ret =  ComparisonResult.FAILED;
            else
            if (((key1.hasMask(KeyFlags.DUPLICATE_KEY_MODE_MASK)
                    && key2.hasMask(KeyFlags.UNIQUE_KEY_MODE_MASK)) || (key2
                        .hasMask(KeyFlags.DUPLICATE_KEY_MODE_MASK) && key1
                            .hasMask(KeyFlags.UNIQUE_KEY_MODE_MASK)))) {
                ret = ComparisonResult.FAILED;
            } else
            if ((key1.hasMask(KeyFlags.KEY_TYPE_VIRTUAL)
                    && key2.hasMask(KeyFlags.KEY_TYPE_REAL)) || (key2.hasMask(KeyFlags.KEY_TYPE_VIRTUAL) && key1.hasMask(KeyFlags.KEY_TYPE_REAL))) {
                ret = ComparisonResult.FAILED;
            } else
            if ((key1.hasMask(KeyFlags.KEY_PRIMARY_MASK) && !key2.hasMask(KeyFlags.KEY_PRIMARY_MASK))
                || (key2.hasMask(KeyFlags.KEY_PRIMARY_MASK) && !key1.hasMask(KeyFlags.KEY_PRIMARY_MASK))) {
                // one key is primary, and the other is not
                ret = ComparisonResult.FAILED;
            } else {
                // check if all segments are equal
                ret = ComparisonResult.SUCCESS;
                // Segments are compared by position. The earlier branch guarantees both keys have
                // the same count.
                for (int i = 0; i < key1.segments.size(); i++) {
                    if (compareKeySegments(key1.segments.get(i), key2.segments.get(i)) == ComparisonResult.FAILED) {
                        ret = ComparisonResult.FAILED;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Compares two key segments based on their field and direction 
     */
    private ComparisonResult compareKeySegments(KeySegment keySegInd1, KeySegment keySegInd2) {
        ComparisonResult ret = ComparisonResult.SUCCESS;
        // Segment fields are matched by id, not name. A segment with no direction flag conflicts
        // with neither direction.
        if (keySegInd1.getField().getId() != keySegInd2.getField().getId()) {
            ret = ComparisonResult.FAILED;
        } 
        else if ((keySegInd1.hasMask(SegmentFlags.SEG_DIR_ASCENDING_MASK)
                && keySegInd2.hasMask(SegmentFlags.SEG_DIR_DESCENDING_MASK))
            || (keySegInd2.hasMask(SegmentFlags.SEG_DIR_ASCENDING_MASK)
                && keySegInd1.hasMask(SegmentFlags.SEG_DIR_DESCENDING_MASK))) {
            ret = ComparisonResult.FAILED;
        }
        return ret;
    }

    /**
     * checks if the key lists have the same number of real keys
     */
    private ComparisonResult compareRealKeyCounts(List oldKeys, List newKeys) {
        int numRealOldKeys = 0;
        int numRealNewKeys = 0;
        ComparisonResult ret = ComparisonResult.FAILED;

        // Virtual keys are not counted. Only keys flagged KEY_TYPE_REAL take part.
        for (int keyCounter = 0; keyCounter < oldKeys.size(); keyCounter++) {
            if (((KeyDefinition) oldKeys.get(keyCounter)).hasMask(KeyFlags.KEY_TYPE_REAL))
                numRealOldKeys++;
        }
        for (int keyCounter = 0; keyCounter < newKeys.size(); keyCounter++) {
            if (((KeyDefinition) newKeys.get(keyCounter)).hasMask(KeyFlags.KEY_TYPE_REAL))
                numRealNewKeys++;
        }

        if (numRealOldKeys == numRealNewKeys)
            ret = ComparisonResult.SUCCESS;

        return ret;
    }

    /**
     * Checks if all of the new table's key are valid
     */
    private ComparisonResult compareKeyLists(List newKeys, List oldKeys) {
        ComparisonResult ret = ComparisonResult.SUCCESS;

        for (int keyCtr = 0; keyCtr < newKeys.size(); keyCtr++) {
            // Keys are paired by position. New keys past the end of the old list are not compared,
            // since their count is checked by compareRealKeyCounts.
            if (keyCtr < oldKeys.size() && compareKeys((KeyDefinition) newKeys.get(keyCtr), (KeyDefinition) oldKeys.get(keyCtr)) == ComparisonResult.FAILED) {
                ret = ComparisonResult.FAILED;
                break;
            }
        }
        return ret;
    }

    /**
     * Prepares and opens a cursor over all of the table's records
     * @param goTop - also run the begin transaction command before opening the cursor
     * @throws ConvertException 
     */
    private void prepareCursor(Cursor2 cursor, boolean goTop) throws ConvertException {
        String mgErrorMsg;
        GatewayResult   res;
        
        // the cursor covers all records
        cursor.getDefinition().setStartPosition(new GatewayKey(true));
        cursor.getDefinition().setEndPosition(new GatewayKey(true));
        
        // Steps run prepare, then the optional begin transaction, then open. Each step runs only
        // if the previous one succeeded, and the first failure's message is thrown with the table
        // name.
        res = CommandFactory.createPrepareCursorCommand(cursor, ClientManager.getInstance().getLocalStore()).execute();
        if (res.isSuccess()){
            if (goTop){
                res = CommandFactory.createBeginTransactionCommand(ClientManager.getInstance().getLocalStore()).execute();
            } 
            if (res.isSuccess()){
                res = CommandFactory.createOpenCursorCommand(cursor, ClientManager.getInstance().getLocalStore()).execute();
            }
        }
        if (!res.isSuccess()){
            mgErrorMsg = res.getErrorMessage();
            throw new ConvertException(cursor.getDefinition().tableDefinition.getName(), mgErrorMsg);
        }
    }

    /**
     * Mirrors prepareCursor in reverse: close, then commit when goTop is set, then release. Pass
     * the same goTop used for prepareCursor.
     */
    private void closeCursorTable(Cursor2 cursor, boolean goTop) throws ConvertException {
        String mgErrorMsg;
        GatewayResult   res;

        res = CommandFactory.createCloseCursorCommand(cursor, ClientManager.getInstance().getLocalStore()).execute();
        if (res.isSuccess()){
            if (goTop){
                res = CommandFactory.createCommitTransactionCommand(ClientManager.getInstance().getLocalStore()).execute();
            }
            if (res.isSuccess()){
                res = CommandFactory.createReleaseCursorCommand(cursor, ClientManager.getInstance().getLocalStore()).execute();
            }
        }
        if (!res.isSuccess()){
            mgErrorMsg = res.getErrorMessage();
            throw new ConvertException(cursor.getDefinition().tableDefinition.getName(), mgErrorMsg);
        }
    }

    private void convertRows(TableDefinition oldTableSchema, TableDefinition newTableSchema, RecordBuffers oldRec, RecordBuffers newRec) {
        ColumnMapping columnMapping = new ColumnMapping(oldTableSchema.fields, newTableSchema.fields);

        // each column of the new table get its data from the matching column
        // index of the old table column
        for (int colCtr = 0; colCtr < newTableSchema.fields.size(); colCtr++) {
            // -1 means the new column has no counterpart in the old table.
            int oldColIndex = columnMapping.getMatchingIndex(colCtr);
            FieldDefinition newCol = newTableSchema.fields.get(colCtr);
            DataValue newColValue = newRec.getFieldValue(colCtr);

            if (oldColIndex != -1) {
                // matching column
                FieldDefinition oldCol = oldTableSchema.fields.get(oldColIndex);
                DataValue oldColValue = oldRec.getFieldValue(oldColIndex);

                DataType oldColKind = DataType.fromStorage(oldCol.getStorage());
                DataType newColKind = DataType.fromStorage(newCol.getStorage());
                // if the new column type is compatible with the old column type,
                // convert the value, else set it to its default
                if (DataTypeUtil.areCompatible(oldColKind, newColKind))
                    convertFieldValue(oldCol, newCol, oldColValue, newColValue);
                else {
                    // Incompatible types don't try a conversion. The column takes its default
                    // value and default null state.
                    newColValue.setValue(newCol.getDefaultValue());
                    newColValue.setNull(newCol.isDefaultNull());
                }
            } else { // there is no matching column
                newColValue.setValue(newCol.getDefaultValue()); // we set it to its default
                newColValue.setNull(newCol.isDefaultNull());
            }
        }
    }

    private void copyTableData(TableDefinition oldTable, TableDefinition newTable) throws ConvertException {
        CursorFactory cursorFactory;
        Cursor2 cursor, cursorNewTable;
        RecordBuffers oldRec, newRec;

        cursorFactory = new CursorFactory(null);
        cursor         = cursorFactory.createCursor(oldTable, AccessMode.READ);
        cursorNewTable = cursorFactory.createCursor(newTable, AccessMode.WRITE); 

        // prepare and open both cursors
        prepareCursor(cursor, true);
        prepareCursor(cursorNewTable, false);
        
        // fetch the old table's records one by one
        GatewayResult res;
        GatewayCursorCommand cmd = CommandFactory.createFetchCommand(cursor, ClientManager.getInstance().getLocalStore());
        String mgErrorMsg;
        // The loop ends on the first unsuccessful fetch. NO_RECORD means every row was read, and
        // any other code is a real failure.
        while ((res = cmd.execute()).isSuccess()) {
            oldRec = cursor.getRuntime().getRecord();
            newRec = cursorNewTable.getRuntime().getRecord();
            convertRows(oldTable, newTable, oldRec, newRec);
            // mark the record's fields as modified
            for (int colCtr = 0; colCtr < newTable.fields.size(); colCtr++)
                cursorNewTable.getDefinition().getUpdatedFields().set(colCtr, true);
            GatewayResult insertRes = CommandFactory.createInsertCommand(cursorNewTable, ClientManager.getInstance().getLocalStore()).execute();
            if (!insertRes.isSuccess()) {
                mgErrorMsg = insertRes.getErrorMessage();
                throw new ConvertException(newTable.getName(), mgErrorMsg);
            }
            
        }

        if (res.getErrorCode() != GatewayStatus.NO_RECORD){
            mgErrorMsg = res.getErrorMessage();
            throw new ConvertException(oldTable.getName(), mgErrorMsg);
        }
        // Each cursor is closed with the same goTop value it was prepared with, so only the
        // transaction that was begun is committed.
        closeCursorTable(cursor, true);
        closeCursorTable(cursorNewTable, false);
    }

    private boolean tableExists(TableDefinition tableDef) {
        return CommandFactory.createFileExistCommand(tableDef.getName(), tableDef, ClientManager.getInstance().getLocalStore())
                .execute().isSuccess();
    }

    /**
     * Builds the command list for executeConverterCommands. Drops and renames are only queued
     * here, but a DEFINITION_MODIFIED table is copied into its conversion table right away. When
     * the new dbh can't be loaded or is unchanged, nothing is queued.
     */
    public void handleRepositoryChanges(DataSourceCollection oldDataSources, String remoteRepositoryUrl) throws ConvertException, CloneNotSupportedException {
        DataSourceCollection newDataSources;
        Logger.getInstance().writeDevToLog(true, "HandleRepositoryChanges():>>>> ");

        newDataSources = loadRemoteDataSources(remoteRepositoryUrl);

        // if we were able to load the new dbh
        if (newDataSources != null)
        {
            TableDefinition newTableDefinition;
            TableDefinition oldTableDefinition;

            // set the cursor to Cursor Type
            GuiManager.changeCursor(CursorType.WAITCURSOR);
            // foreach table defined in the new working Schema, check if the database table
            // schema was changed
            for (Iterator iter = newDataSources.tables.entrySet().iterator(); iter.hasNext();) {
                Map.Entry _entry = (Map.Entry) iter.next();
                // Old and new tables are matched by data source key, not by name.
                newTableDefinition = (TableDefinition) _entry.getValue();
                // get the table from the current dbh whose Id is equal to the new table
                oldTableDefinition = oldDataSources.getTableDefinition(newTableDefinition.getDataSourceKey());
                // if such a table exists
                if (oldTableDefinition != null){
                    if (tableExists(oldTableDefinition)) {
                        SchemaChangeType res = classifyTableChange(newTableDefinition, oldTableDefinition);
                        switch (res) {
                            case DEFINITION_MODIFIED: {
                                TableDefinition cnvNewTable = convertDataSource2(oldTableDefinition, newTableDefinition);
                                // Order matters: the old table's drop is queued before the
                                // conversion command, so when the commands run, the old table is
                                // gone before the converted copy takes on the new definition. The
                                // data copy has already happened inside convertDataSource2.
                                commands.add(new DropTableCommand(oldTableDefinition));
                                commands.add(new ConvertTableCommand(cnvNewTable, newTableDefinition));
                                break;
                            }
                            case TABLE_DB_NAME_MODIFIED:
                            case KEY_DB_NAME_MODIFIED: {
                                // if the schemas match but the database table name has changed
                                commands.add(new ConvertTableCommand(oldTableDefinition, newTableDefinition));
                                break;
                            }
                            default:
                                // nothing needs to be done
                        }
                    }
                }
                else {
                    // if no table of the current dbh uses the table name, drop the table
                    if (isTableNameUnused(newTableDefinition.getName(),  oldDataSources)) { 
                        commands.add(new DropTableCommand(newTableDefinition));
                    }
                }
            }
            // drop the tables that the new definitions removed
            for (Iterator iter = oldDataSources.tables.values().iterator(); iter.hasNext();) {
                oldTableDefinition = (TableDefinition) iter.next();
                // An old table is dropped only when its key is gone from the new definitions, it
                // physically exists, and no new definition reuses its name. A table whose name
                // moved to another definition is therefore kept.
                if (newDataSources.getTableDefinition(oldTableDefinition.getDataSourceKey()) == null && tableExists(oldTableDefinition)
                        && isTableNameUnused(oldTableDefinition.getName(), newDataSources))
                    commands.add(new DropTableCommand(oldTableDefinition));
            }
            GuiManager.changeCursor(CursorType.ARROW);
            Logger.getInstance().writeDevToLog(true, "HandleRepositoryChanges():<<<< ");
        }
    }

    /**
     * Checks if a table name is not used by any table in the given DataSourceCollection 
     */
    private boolean isTableNameUnused(String dbTableNameToCheck, DataSourceCollection dataSources){
        // The name match is exact and case sensitive. An empty collection makes every name unused.
        Iterator it = dataSources.tables.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            TableDefinition newTableDefinition = (TableDefinition)pairs.getValue();
            if (newTableDefinition.getName().equals(dbTableNameToCheck)) 
                  return false;
        }
        return true;
    }

    /**
     * Reads a cached file from the local database
     */
    private byte[] readCachedFile(String fileName) {
        return LocalDatabase.getInstance().readCachedFile(fileName, true);
    }
    
    /**
     * Tries to load a new DBH file.<br>
     * 1. Find the dbh file name, from the settings or from the specified URL<br>
     * 2. Read the cached dbh file<br>
     * 3. Parse the dbh into the new DataSourceCollection<br>
     * @param dbhUrl - the dbh url in the repository
     * @return the new DataSourceCollection, null if the file was not cached or both are equal
     */
    private DataSourceCollection loadRemoteDataSources(String dbhUrl)
    {
        byte newCachedBytes[] = null;
        String dbhFileName = null;
        DataSourceCollection newDataSources = null;

        try
        {
            // read the dbh data ids url from the settings
            dbhFileName = readDataIdsUrl();
            if (dbhFileName == null) {
                // The fetched content is split on '|' and the first field is the file name. For
                // example, "app.dbh|42" gives "app.dbh", and content without '|' is used whole.
                // The bar is escaped because split takes a regex, where '|' means alternation.
                dbhFileName = HttpFetcher.getContent(dbhUrl, Xml.Encoding.UTF_8).split("\\|")[0];
            }

            if (CacheManager.getInstance().isCached(dbhFileName)) {
                newCachedBytes = LocalDatabase.getInstance().readCachedFile(dbhFileName, true);
            }
            
            // if the new dbh has the same content as the old dbh then there is no
            // need to continue
            if ((newCachedBytes != null) && (newCachedBytes.length != cachedBytes.length || !Assert.areEqual(newCachedBytes, cachedBytes, cachedBytes.length)))
            {
                newDataSources = new DataSourceCollection();

                // register a listener on the new collection
                ChangeListener listener = new ChangeListener(this);
                newDataSources.getMessageProvider().addListener(listener);

                // parsing fills newDataSources
                new DataSourceParser(newCachedBytes, newDataSources);
            }
            else
            {
                newDataSources = null;
            }

            // The reference bytes are dropped after one comparison, so each later call needs fresh
            // bytes from setCachedBytes.
            cachedBytes = null;
        }
        catch (Exception e)
        {
            Logger.getInstance().writeErrorToLog(e.getMessage());
        }

        // This runs after the try/catch, so the source switches to REMOTE even when loading failed
        // or the content was unchanged.
        ClientMode.setCurrentSource(ClientSource.REMOTE);

        return newDataSources;
    }

    /**
     * Reads the dbh data ids url from the remote object
     * @return dbh url, null if the remote object is not loaded
     */
    private String readDataIdsUrl() throws UnsupportedEncodingException
    {
        // Parses the remote object by text search: find "dbhDataIdsUrl", skip one character, read
        // up to the next '>', and split on '"'. The first token must be "val" and the second is
        // the escaped value.
        String dataIdsTableUrl = null;
        String lastLine = null;

        // if we got the remote object
        if (LocalDatabase.getInstance().isRemoteObjectLoaded())
        {
            // get the remoteObject String
            String remoteObjectStr = LocalDatabase.getInstance().getRemoteObject();
            // get dataIdsUrl:
            XmlReader xr = new XmlReader(remoteObjectStr);

            // find the key's index
            int keyIndex = xr.getXmlData().indexOf("dbhDataIdsUrl", xr.getCurrentIndex());

            xr.setCurrentIndex(keyIndex + "dbhDataIdsUrl".length() + 1);// assuming 1 char after key
            int endIndex = xr.getXmlData().indexOf(">", xr.getCurrentIndex());
            lastLine = xr.readToIndex(endIndex);
            List tokens = XmlReader.getTokens(lastLine, "\"");
            Assert.isTrue(((String) tokens.get(0)).equals("val"));
            dataIdsTableUrl = (String) tokens.get(1);
            // The value is stored XML-escaped, so it is unescaped before use as a file name.
            dataIdsTableUrl = XmlReader.unescape(dataIdsTableUrl);
        }
        return dataIdsTableUrl;
    }

    /**
     * Builds the conversion table "cnv_<ctlIdx>_<isn>" from a copy of the new definition, so
     * newTableDefinition itself is not renamed or re-flagged. It copies the old rows into that
     * table and returns its definition for ConvertTableCommand.
     */
    private  TableDefinition convertDataSource2(TableDefinition oldTableDef, TableDefinition newTableDefinition) throws ConvertException, CloneNotSupportedException {
        TableDefinition cnvTableDefinition;
        String cnvTableName = "";
        
        String mgErrorMsg;
        GatewayResult   res;

        Logger.getInstance().writeDevToLog(true, "convertDataSource():>>>> ");
        Logger.getInstance().writeDevToLog(true, "convertDataSource(): converting table %1$s", oldTableDef.getName());
        
        cnvTableName = buildCnvTableName(oldTableDef.getDataSourceKey());
        
        // prepare a copy of the new TableDefinition with a different name & Key of Type Magic
        cnvTableDefinition = newTableDefinition.copy();
        cnvTableDefinition.setName(cnvTableName);
        // change the keys type to MAGIC
        for (int i = 0; i < cnvTableDefinition.keys.size(); i++) 
            {
            KeyDefinition keyDef = cnvTableDefinition.keys.get(i);
            // Every key of the conversion table gets MAGIC_KEY_MASK.
            keyDef.setMask(KeyFlags.MAGIC_KEY_MASK);
        }

        // create the conversion table
        res = CommandFactory.createCreateTableCommand(
                        cnvTableName, 
                        cnvTableDefinition, 
                        ClientManager.getInstance().getLocalStore()).execute();
        // FILE_NOT_EXIST from the create command is tolerated. Any other failure aborts the
        // conversion.
        if ((!res.isSuccess()) && (res.getErrorCode() != GatewayStatus.FILE_NOT_EXIST)){
            mgErrorMsg = res.getErrorMessage();
            throw new ConvertException(oldTableDef.getName(), mgErrorMsg);
        }
        cnvTableDefinition.setMask(TableOpenFlags.CHECK_EXIST_MASK);
        // The conversion table is opened for write before the old table for read. If the first
        // open fails, the second is not attempted.
        res = CommandFactory.createOpenTableCommand(
                cnvTableName,
                cnvTableDefinition,
                AccessMode.WRITE,
                ClientManager.getInstance().getLocalStore()
                ).execute();
        if (res.isSuccess()) {
             res = CommandFactory.createOpenTableCommand(
                     oldTableDef.getName(), 
                     oldTableDef, 
                     AccessMode.READ, 
                     ClientManager.getInstance().getLocalStore()
                     ).execute();
        }
        if (!res.isSuccess()){
            mgErrorMsg = res.getErrorMessage();
            throw new ConvertException(oldTableDef.getName(), mgErrorMsg);
        }
        
        // copy the table's data, from the old table to the new one
        copyTableData(oldTableDef, cnvTableDefinition);

        // close both tables
        res = CommandFactory.createCloseTableCommand(
                cnvTableDefinition, 
                ClientManager.getInstance().getLocalStore()).execute();
        if (res.isSuccess()){
            res = CommandFactory.createCloseTableCommand(
                    oldTableDef, 
                    ClientManager.getInstance().getLocalStore()).execute();
        } 
         
        if (!res.isSuccess()){
            mgErrorMsg = res.getErrorMessage();
            throw new ConvertException(oldTableDef.getName(), mgErrorMsg);
        }

        Logger.getInstance().writeDevToLog(true, "convertDataSource():<<<< ");
        return cnvTableDefinition;
    } 

    private String buildCnvTableName(DataSourceKey dataSourceKey) {
        // For example, ctlIdx 2 and isn 15 give "cnv_2_15", one name per data source key.
        return String.format("cnv_%1$s_%2$s", dataSourceKey.getCtlIdx(), dataSourceKey.getIsn());
    }

    /**
     * Compares the tables and returns the type of differences
     */
    private SchemaChangeType classifyTableChange(TableDefinition newTableDefinition, TableDefinition oldTableDefinition) {
        // A mismatch in real key counts is DEFINITION_MODIFIED at once. Otherwise field count,
        // each column, the keys pairwise and the database name must all match, or the result is
        // DEFINITION_MODIFIED.
        SchemaChangeType changeType;

        switch (compareRealKeyCounts(oldTableDefinition.keys, newTableDefinition.keys)) {
        case FAILED:
            changeType = SchemaChangeType.DEFINITION_MODIFIED;
            break;
        case SUCCESS:
            changeType = SchemaChangeType.NOT_NEEDED;

            // The field counts are compared first, which keeps compareColumnLists' index into the
            // old list in range.
            if ((newTableDefinition.fields.size() == oldTableDefinition.fields.size())
                    && compareColumnLists(newTableDefinition.fields, oldTableDefinition.fields) != ComparisonResult.FAILED
                    && compareKeyLists(newTableDefinition.keys, oldTableDefinition.keys) != ComparisonResult.FAILED
                    && (newTableDefinition.getDatabaseName().equals(oldTableDefinition.getDatabaseName()))) {
                // check whether a key or the table was renamed in the database
                if (hasKeyNameChange(newTableDefinition.keys, oldTableDefinition.keys)) {
                        changeType = SchemaChangeType.KEY_DB_NAME_MODIFIED;
                        break;
                } 
                if (!newTableDefinition.getName().equals(oldTableDefinition.getName())) {
                    changeType = SchemaChangeType.TABLE_DB_NAME_MODIFIED;
                    break;
                }
            } else
                changeType = SchemaChangeType.DEFINITION_MODIFIED;
            break;
        default:
            changeType = SchemaChangeType.DEFINITION_MODIFIED;
        }
        return changeType;
    }

    /**
     * Returns true if a real key of the first list has a key with the same key id
     * in the second list but a different name
     */
    private boolean hasKeyNameChange(List newKeys, List oldKeys) {
        boolean res = false;
        KeyDefinition newKey, matchedOldKey;
        for (int i = 0; i < newKeys.size(); i++) {
            matchedOldKey = null;
            newKey = (KeyDefinition) newKeys.get(i);

            // find a matching oldKey to newKey by key id
            for (int j = 0; j < oldKeys.size(); j++) {
                if (((KeyDefinition) oldKeys.get(j)).getKeyId() == newKey.getKeyId()) {
                    matchedOldKey = (KeyDefinition) oldKeys.get(j);
                    break;
                }
            }
            // is real keys ?
            if (newKey.hasMask(KeyFlags.KEY_TYPE_REAL)) {
                // is key names different
                if ((matchedOldKey != null) && (!newKey.getKeyDbName().equals(matchedOldKey.getKeyDbName()))) {
                        res = true;
                        break;
                    }
            }
        }
        return res;
    }

    /**
     * Checks if all columns of both lists match
     */
    private ComparisonResult compareColumnLists(List newColumns, List oldColumns) {
        ComparisonResult ret = ComparisonResult.SUCCESS;

        FieldDefinition newColumn;
        FieldDefinition oldColumn;

        int columnCtr;
        for (columnCtr = 0; columnCtr < newColumns.size(); columnCtr++) {
            newColumn = (FieldDefinition) newColumns.get(columnCtr);
            oldColumn = (FieldDefinition) oldColumns.get(columnCtr);

            if (compareColumns(newColumn, oldColumn) == ComparisonResult.FAILED) {
                ret = ComparisonResult.FAILED;
                break;
            }
        }

        return ret;
    }
    
    // ---MainLoop methods

    /**
     * Executes the commands that in list of Convert Command synchronously<br>
     * The list of commands (dropTableCommand or ConvertTableCommand) is filled by handleRepositoryChanges() 
     * @throws SourceException
     */
    @SneakyThrows
    public void executeConverterCommands() {
        // Tables are closed and the session connected only when commands are queued. Commands run
        // in insertion order, and the first exception stops the rest, re-enables the source config
        // and is rethrown as SourceException. The list is not cleared here; see clearCommands.
        int nextCommandIndex = 0;
        SourceManager sourceManager;
        SourceSession sourceSession;

        ConvertCommand executingCommand;

        sourceManager = SourceManager.getInstance();
        sourceSession = sourceManager.getSession();

        // the session is only prepared when there are commands to run
        if (commands.size() > 0) {
            sourceSession.closeAllTables(true);
            sourceSession.connect();
        }
        try {
            // run the commands in order
            while (nextCommandIndex < commands.size()){ 
                executingCommand = commands.get(nextCommandIndex);
                executingCommand.run();
                nextCommandIndex++;
            }
            
        } catch (Exception e) {
            sourceManager.getConfig().setEnabled(true);
            String msg = ClientManager.getInstance().getMessageString(MessageKeys.CONVERT_COMMAND_FAILED);
            throw new SourceException(msg, e);
        }
    }

    public void convertFieldValue(FieldDefinition srcCol, FieldDefinition dstCol, DataValue oldColValue, DataValue newColValue) {
        // copy the null state of the old field value
        newColValue.setNull(oldColValue.isNull()); 

        if (oldColValue.isNull())
            if (!dstCol.isNullable()) {
                // the column doesn't allow null: use its default value instead
                newColValue.setValue(dstCol.getDefaultValue());
                newColValue.setNull(false);
            }

        if (!oldColValue.isNull()) {
            ConvertValueStrategy strategy = null;
            DataType srcDataType = DataType.fromStorage(srcCol.getStorage());
            // The strategy follows the source column's storage type. BOOLEAN values go through the
            // numeric format strategy.
            switch (srcDataType) {
                case ALPHA:
                    strategy = new TextConvertStrategy();
                    break;
                case UNICODE:
                    strategy = new UnicodeConvertStrategy();
                    break;
                case NUMERIC:
                    strategy = new NumericParseConvertStrategy();
                    break;
                case BOOLEAN:
                    strategy = new NumericFormatConvertStrategy();
                    break;
                case DATE:
                    strategy = new DateConvertStrategy();
                    break;
                case TIME:
                    strategy = new TimeConvertStrategy();
                    break;
                case BLOB:
                    strategy = new BlobConvertStrategy();
                    break;
            }
            strategy.convert(srcCol, dstCol, oldColValue, newColValue);
        }
    }

    /**
     * Holds the bytes of the current dbh. loadRemoteDataSources compares the new file against them
     * and clears them afterwards, so set this before each handleRepositoryChanges call.
     */
    public void setCachedBytes(byte[] cachedBytes) {
        this.cachedBytes = cachedBytes;
        
    }

    /**
     * Commands build up across handleRepositoryChanges calls until cleared here.
     */
    public void clearCommands() {
        commands.clear();
    }
}
