package com.allabex.gcbcz.eventpacket;

public class VerificationCode {

    public String code;

    public VerificationCode(String code) {
        this.code = code;
    }
}
