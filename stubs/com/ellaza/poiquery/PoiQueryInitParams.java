/*
 * Stand-in for com.ellaza.poiquery.PoiQueryInitParams of the maker's map SDK: the settings
 * PoiQuery.init is given. The app uses the defaults and sets none.
 */
package com.ellaza.poiquery;

public class PoiQueryInitParams {
}
