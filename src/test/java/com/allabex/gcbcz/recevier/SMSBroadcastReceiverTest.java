package com.allabex.gcbcz.recevier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The sign-up and password-reset screens take the first 4-digit run of an SMS as the code. */
public class SMSBroadcastReceiverTest {
    @Test
    public void codeIsTheFirstRunOfExactlyFourDigits() {
        assertEquals("1234", SMSBroadcastReceiver.getCode("您的验证码是1234，5分钟内有效"));
        assertEquals("4821", SMSBroadcastReceiver.getCode("客服400800123456，验证码4821"));
        assertNull(SMSBroadcastReceiver.getCode("验证码123456"));
        assertNull(SMSBroadcastReceiver.getCode("欢迎注册"));
    }
}
