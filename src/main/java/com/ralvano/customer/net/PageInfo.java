/*
 * Paging part of a request, held as strings; row "11" with size "10", for example, asks for the
 * second page.
 */
package com.ralvano.customer.net;

/**
 * 分页：row 为起始行（从1开始），size 为每页条数
 */
public class PageInfo {
    private String row;
    private String size;

    public void setRow(String row) {
        this.row = row;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
