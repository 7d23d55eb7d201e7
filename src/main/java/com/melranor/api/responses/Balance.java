package com.melranor.api.responses;

/**
 * Stock of one item: {"count": 5}.
 */
public class Balance extends BaseResponseItem {
    public int count;
}
