package com.melranor.api.responses;

/**
 * Search results have the shape of an item list.
 */
public class SearchResponse extends ShopItemsResponse {
}
