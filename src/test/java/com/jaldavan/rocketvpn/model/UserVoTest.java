/*
 * Checks UserVo's two time rules against expiry times set relative to now, and checks that a
 * UserVo saved through the harness's config reads back with identical JSON.
 */
package com.jaldavan.rocketvpn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldavan.rocketvpn.AppHarness;

import org.json.JSONObject;
import org.junit.Test;

public class UserVoTest extends AppHarness {

    /**
     * A null offset stores a JSON null, which org.json's put treats as removing the key, so that
     * user has no expireTimeMills at all; otherwise the expiry is now plus the offset.
     */
    private static UserVo expiringIn(Long mills) throws Exception {
        return new UserVo(new JSONObject().put("expireTimeMills", mills == null ? null : System.currentTimeMillis() + mills));
    }

    @Test
    public void timeRules() throws Exception {
        // Expected results: no expiry and an expiry a second ago both count as expired; 30 minutes
        // left is not expired but is under the hour; 2 hours left passes both.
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
        UserVo user = new UserVo(new JSONObject().put("email", "whole@example.com").put("token", "t0k3n")
                .put("status", 3).put("expireTimeMills", System.currentTimeMillis() + 5000L)
                .put("paymentTimeMills", 1234567890000L).put("unViewedTicketCount", 2));
        config().setUserVo(user);
        UserVo back = config().getUserVo();
        assertEquals(user.getJson(), back.getJson());
        // Six keys went in, so a length of six shows that the round trip neither dropped nor added
        // a field.
        assertEquals(6, new org.json.JSONObject(back.getJson()).length());
    }
}
