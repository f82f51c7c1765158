/*
 * Declares a getter and setter pair for each of seven fields of a stored record; id is the only
 * int field, and the other six are strings.
 */
package io.realm;

public interface ResourceRealmProxyInterface {
    public String realmGet$brand();
    public void realmSet$brand(String value);
    public String realmGet$category();
    public void realmSet$category(String value);
    public String realmGet$lease();
    public void realmSet$lease(String value);
    public String realmGet$norms();
    public void realmSet$norms(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$area();
    public void realmSet$area(String value);
    public String realmGet$attr();
    public void realmSet$attr(String value);
}
