/*
 * One query condition made of a field name, a comparison logic and a value, all strings. MyJson
 * carries a list of these.
 */
package com.ralvano.customer.net;

/**
 * 查询条件
 */
public class FilterInfo {
    private String field;
    private String logic;
    private String value;

    public void setField(String field) {
        this.field = field;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
