/*
 * Top-level object for the _json request parameter. It groups the user, a payload list of any
 * element type, filter and sort condition lists, and paging. Each part is set on its own through
 * its setter, and any part never set stays null.
 */
package com.ralvano.customer.net;

import java.util.List;

/**
 * 请求参数 _json
 */
public class MyJson {
    private User user;
    private List<?> data;
    private List<FilterInfo> filterInfo;
    private List<SortInfo> sortInfo;
    private PageInfo pageInfo;

    public void setUser(User user) {
        this.user = user;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public void setFilterInfo(List<FilterInfo> filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setSortInfo(List<SortInfo> sortInfo) {
        this.sortInfo = sortInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
