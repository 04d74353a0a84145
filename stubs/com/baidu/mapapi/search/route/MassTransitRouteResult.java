/* Stand-in for the Baidu map SDK's MassTransitRouteResult (not served by any registry): type only; only driving routes are searched. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
