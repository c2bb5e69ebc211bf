/*
 * Enumerates eleven application states, from loading the bundle, map and data through the map,
 * place, route and error screens. Each constant carries an @State name in camel case, and the enum
 * is marked with @StateEnum.
 */
package com.renlevex.visiomoveessential.model;

import com.renlevex.abaf.api.State;
import com.renlevex.abaf.api.StateEnum;

/**
 * State of the application
 */
@StateEnum
public enum VMEState {
  @State(name = "updateBundle")
  UPDATE_BUNDLE,
  @State(name = "loadMap")
  LOAD_MAP,
  @State(name = "loadParameters")
  LOAD_PARAMETERS,
  @State(name = "loadPlaceData")
  LOAD_PLACE_DATA,
  @State(name = "selectDataset")
  SELECT_DATASET,
  @State(name = "map")
  MAP,
  @State(name = "placeInfo")
  PLACE_INFO,
  @State(name = "locatePlace")
  LOCATE_PLACE,
  @State(name = "routeSetup")
  ROUTE_SETUP,
  @State(name = "route")
  ROUTE,
  @State(name = "error")
  ERROR
}
