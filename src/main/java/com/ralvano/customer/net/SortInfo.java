/*
 * One ordering condition for MyJson: a field name and a sort direction, both strings.
 */
package com.ralvano.customer.net;

/**
 * 排序条件
 */
public class SortInfo {
    private String field;
    private String sort;

    public void setField(String field) {
        this.field = field;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
