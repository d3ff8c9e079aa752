package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * Paging state sent as data.page with every paged list.
 */
public class PageDTO implements Serializable {
    public int totalCount;
    public int nextOffset;
    public boolean lastPage;

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
