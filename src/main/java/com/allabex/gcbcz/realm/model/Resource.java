/*
 * Realm row that caches the reference data as raw text, one string field per kind: brand,
 * category, lease, norms, area and attr, under the primary key id. The accessors go through the
 * realmGet$ and realmSet$ methods of ResourceRealmProxyInterface, which here just read or write
 * the field. Nothing here parses or checks the strings; they are stored and returned exactly as
 * given.
 */
package com.allabex.gcbcz.realm.model;

import io.realm.ResourceRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Reference data as the server sends it, one JSON string per type (see ResourceTable). Only the
 * row with id 1 is written.
 */
public class Resource extends RealmObject implements ResourceRealmProxyInterface {
    /**
     * A null field is stored as null and comes back as null from its getter.
     */
    private String brand;
    private String category;
    private String lease;
    private String norms;
    /**
     * id is the primary key and has a setter but no public getter; only realmGet$id reads it.
     * Writing the row again under the same id with an insert-or-update write replaces all the
     * cached strings at once.
     */
    @PrimaryKey
    private int id;
    private String area;
    private String attr;

    public String getBrand() {
        return realmGet$brand();
    }

    public void setBrand(String brand) {
        realmSet$brand(brand);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public String getLease() {
        return realmGet$lease();
    }

    public void setLease(String lease) {
        realmSet$lease(lease);
    }

    public String getNorms() {
        return realmGet$norms();
    }

    public void setNorms(String norms) {
        realmSet$norms(norms);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getArea() {
        return realmGet$area();
    }

    public void setArea(String area) {
        realmSet$area(area);
    }

    public String getAttr() {
        return realmGet$attr();
    }

    public void setAttr(String attr) {
        realmSet$attr(attr);
    }

    @Override
    public String realmGet$brand() {
        return brand;
    }

    @Override
    public void realmSet$brand(String value) {
        brand = value;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(String value) {
        category = value;
    }

    @Override
    public String realmGet$lease() {
        return lease;
    }

    @Override
    public void realmSet$lease(String value) {
        lease = value;
    }

    @Override
    public String realmGet$norms() {
        return norms;
    }

    @Override
    public void realmSet$norms(String value) {
        norms = value;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$area() {
        return area;
    }

    @Override
    public void realmSet$area(String value) {
        area = value;
    }

    @Override
    public String realmGet$attr() {
        return attr;
    }

    @Override
    public void realmSet$attr(String value) {
        attr = value;
    }
}
