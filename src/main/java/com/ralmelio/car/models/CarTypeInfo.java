/*
 * Read-only car type from getCartype or getCartype4Serid; a brand's id is what the next call takes
 * as fid, a series' id as sid.
 */
package com.ralmelio.car.models;

/**
 * A car brand, series or model. letter is a brand's index letter and category a series' group,
 * which SortAdapter sorts and heads by.
 */
public class CarTypeInfo {
    private int id;
    private String name;
    private String letter;
    private String category;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLetter() {
        return letter;
    }

    public String getCategory() {
        return category;
    }
}
