/*
 * Contract for starting a wrapped search task and stopping the current one.
 */
package app.bluetooth.search;

import app.bluetooth.response.SearchResponse;

public interface SearchProxy {

    void startSearch(SearchTask request, SearchResponse callback);

    void stopSearch();
}
