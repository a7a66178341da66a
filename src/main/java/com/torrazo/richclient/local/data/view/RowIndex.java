package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The positions (gateway keys) of the task's records, by record id and in row order.
 */
public class RowIndex {
  private final Map<Integer, GatewayKey> keys = new HashMap<Integer, GatewayKey>();
  private final List<GatewayKey> table = new ArrayList<GatewayKey>();

  public void add(int recordId, GatewayKey key) {
    // A repeated record id replaces its map entry, but still adds another row to table.
    keys.put(recordId, key);
    table.add(key);
  }

  public GatewayKey buildKey(int recordId) {
    // Returns null for a record id that was never added.
    return keys.get(recordId);
  }

  public GatewayKey buildKey(DataRecord record) {
    return buildKey(record.getId());
  }

  /** the keys in row order */
  public List<GatewayKey> getTable() {
    return table;
  }

  public void clear() {
    // Both collections are cleared together so the map and the row list stay consistent.
    keys.clear();
    table.clear();
  }
}
