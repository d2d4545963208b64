// Stand-in for the Baidu search SDK's PoiDetailSearchResult: never produced here; a parameter type of OnGetPoiSearchResultListener.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
