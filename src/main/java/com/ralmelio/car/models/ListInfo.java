/*
 * recordCount is the total across pages, so comparing it with the rows loaded so far tells whether
 * another page exists.
 */
package com.ralmelio.car.models;

import java.util.List;

/**
 * An answer that carries one page of items under "datas" and the total number of records.
 */
public class ListInfo<T> extends BaseInfo {
    private List<T> datas;
    private int recordCount;

    public List<T> getDatas() {
        return datas;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
