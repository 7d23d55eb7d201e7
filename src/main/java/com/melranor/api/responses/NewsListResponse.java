package com.melranor.api.responses;

import java.util.List;

/**
 * News or articles: {"items": [{"id", "title", "image", "date", "text"}]}.
 */
public class NewsListResponse extends BaseResponseItem {
    public List<NewsRecordResponse.Record> items;
}
