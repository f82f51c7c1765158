/*
 * Carries no data; only its type distinguishes it from others.
 */
package com.allabex.gcbcz.model.eventpacket;

public class RecommendRentEmpty{}
