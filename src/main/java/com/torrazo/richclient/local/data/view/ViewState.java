package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The last positions of the views, kept while the cache is valid.
 */
public class ViewState {
  private final Map<DataView, GatewayKey> positions = new HashMap<DataView, GatewayKey>();

  public void remember(DataView view, GatewayKey key) {
    // DataView does not override equals, so each view instance has its own entry. getPosition
    // gives null for a view never remembered.
    positions.put(view, key);
  }

  public GatewayKey getPosition(DataView view) {
    return positions.get(view);
  }

  public void reset() {
    positions.clear();
  }
}
