/*
 * Builds CatalogDataSource instances for one category. The repository and category id are fixed;
 * the filterings can be changed. Each create() passes in the filterings current at that moment, so
 * setFilterings takes effect only at the next create(). The new source is posted to
 * sourceLiveData, where its LiveData fields can be reached.
 */
package com.melranor.screens.catalog.data_source;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.melranor.screens.catalog.components.CatalogRepository;
import com.melranor.screens.catalog.item.BaseItem;

import java.util.List;
import java.util.Map;

/**
 * Makes a new CatalogDataSource for every (re)load and publishes it in sourceLiveData.
 */
public class CatalogDataSourceFactory extends DataSource.Factory<Integer, BaseItem> {
    private final CatalogRepository repository;
    private final String categoryId;
    private final MutableLiveData<CatalogDataSource> sourceLiveData = new MutableLiveData<>();
    /**
     * Null means no attribute filters; whatever is set here is read at each create().
     */
    private Map<String, List<String>> filterings;

    public CatalogDataSourceFactory(CatalogRepository repository, String categoryId) {
        this.repository = repository;
        this.categoryId = categoryId;
    }

    public MutableLiveData<CatalogDataSource> getSourceLiveData() {
        return sourceLiveData;
    }

    public Map<String, List<String>> getFilterings() {
        return filterings;
    }

    public void setFilterings(Map<String, List<String>> filterings) {
        this.filterings = filterings;
    }

    @NonNull
    @Override
    public DataSource<Integer, BaseItem> create() {
        CatalogDataSource source = new CatalogDataSource(repository, categoryId, filterings);
        // postValue is used because create() may run off the main thread; observers receive the
        // source on the main thread.
        sourceLiveData.postValue(source);
        return source;
    }
}
