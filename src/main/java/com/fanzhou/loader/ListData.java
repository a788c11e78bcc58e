/*
 * Holds one page of a list answer, filled by Gson in DataParser.parseList: the items plus the
 * total count, the current page and the page count.
 */
package com.fanzhou.loader;

import java.util.ArrayList;
import java.util.List;

public class ListData<T> {
    /**
     * The list starts empty rather than null.
     */
    private List<T> list = new ArrayList<>();
    private int allCount;
    private int page;
    private int pageCount;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
