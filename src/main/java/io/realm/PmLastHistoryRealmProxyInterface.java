/*
 * Declares a get and set accessor pair for each of seven fields of a stored record, each pair
 * sharing one type, so implementing classes expose the fields through these realm-prefixed
 * methods.
 */
package io.realm;

public interface PmLastHistoryRealmProxyInterface {
    public int realmGet$pmUserId();
    public void realmSet$pmUserId(int value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public long realmGet$addTime();
    public void realmSet$addTime(long value);
    public int realmGet$count();
    public void realmSet$count(int value);
}
