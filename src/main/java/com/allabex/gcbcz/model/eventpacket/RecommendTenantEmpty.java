/*
 * Carries no data at all; its type alone is the signal.
 */
package com.allabex.gcbcz.model.eventpacket;

public class RecommendTenantEmpty{}
