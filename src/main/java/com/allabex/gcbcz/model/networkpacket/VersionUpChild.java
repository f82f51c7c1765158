/*
 * One entry of a version list, read by VersionUpdate.NeedUpdate.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

public class VersionUpChild extends BasePacket {
    public String version;
    public boolean force_update;
}
