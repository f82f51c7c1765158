package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry):
 * path is the address of the new package.
 */
public class UpdateResponse {

    public String path;
}
