/*
 * Wraps a code string as given; null or empty passes unchecked.
 */
package com.allabex.gcbcz.model.eventpacket;

public class VerificationCode{
    public String code;
    public VerificationCode(String code){
        this.code=code;
    }
}
