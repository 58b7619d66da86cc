/*
 * getValue gives the number sent as type; each TechListFragment tab holds one constant.
 */
package com.ralmelio.car.models;

/**
 * Technician list order, sent as "type": by star level or by use count.
 */
public enum TechOrderOption {
    Star(1),
    UseCount(2);

    private int value;

    TechOrderOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
