/*
 * T is the payload type, for example SimpleInfo<ShopInfo> for one shop.
 */
package com.ralmelio.car.models;

/**
 * An answer that carries one object under "datas".
 */
public class SimpleInfo<T> extends BaseInfo {
    private T datas;

    public T getDatas() {
        return datas;
    }
}
