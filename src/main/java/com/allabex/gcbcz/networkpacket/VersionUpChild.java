/*
 * One version list entry: a version string with its force-update flag.
 */
package com.allabex.gcbcz.networkpacket;

import com.allabex.gcbcz.networkpacket.base.BasePacket;

public class VersionUpChild extends BasePacket {
        public String version;
        public boolean force_update;
}
