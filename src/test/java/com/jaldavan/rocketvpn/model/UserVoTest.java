package com.jaldavan.rocketvpn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldavan.rocketvpn.AppHarness;

import org.junit.Test;

public class UserVoTest extends AppHarness {

    private static UserVo expiringIn(Long mills) {
        UserVo user = new UserVo();
        user.setExpireTimeMills(mills == null ? null : System.currentTimeMillis() + mills);
        return user;
    }

    @Test
    public void timeRules() {
        long hour = 60 * 60 * 1000L;
        assertTrue(expiringIn(null).ifExpire());
        assertFalse(expiringIn(null).ifHasTimeMoreThanOneHour());
        assertTrue(expiringIn(-1000L).ifExpire());
        assertFalse(expiringIn(-1000L).ifHasTimeMoreThanOneHour());
        assertFalse(expiringIn(hour / 2).ifExpire());
        assertFalse(expiringIn(hour / 2).ifHasTimeMoreThanOneHour());
        assertFalse(expiringIn(2 * hour).ifExpire());
        assertTrue(expiringIn(2 * hour).ifHasTimeMoreThanOneHour());
    }

    @Test
    public void aUserStoredThroughConfigComesBackWhole() throws Exception {
        UserVo user = expiringIn(5000L);
        user.setEmail("whole@example.com");
        user.setToken("t0k3n");
        user.setStatus(3);
        user.setPaymentTimeMills(1234567890000L);
        user.setUnViewedTicketCount(2);
        config().setUserVo(user);
        UserVo back = config().getUserVo();
        assertEquals(user.getJson(), back.getJson());
        assertEquals(6, new org.json.JSONObject(back.getJson()).length());
    }
}
