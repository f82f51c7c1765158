/*
 * Carries one count, stored unchecked, so zero or negatives pass.
 */
package com.allabex.gcbcz.model.eventpacket;

public class SubscribeHasNew{
    public int count;

    public SubscribeHasNew(int c){
        count=c;
    }
}
