/*
 * Tests of Config, as set up by the harness. It checks the API gateway list: added addresses go in
 * front of the built-in ones and reordering is tested. It also checks that the location list
 * survives an empty update, that removing the user keeps its email, and that the device id is
 * stable. withBuiltIn builds each expected gateway list: the given addresses first, then every
 * built-in address not already among them.
 */
package com.jaldavan.rocketvpn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldavan.rocketvpn.AppHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConfigTest extends AppHarness {

    /**
     * The gateway list a fresh config returns, in this order.
     */
    private static final List<String> BUILT_IN = Arrays.asList("203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4");

    private static List<String> withBuiltIn(String... saved) {
        List<String> list = new ArrayList<String>(Arrays.asList(saved));
        for (String gateway : BUILT_IN) {
            if (!list.contains(gateway)) {
                list.add(gateway);
            }
        }
        return list;
    }

    @Test
    public void addedGatewaysGoFirstWithoutDuplicatesAndAreCutToSeven() {
        Config config = config();
        assertEquals(BUILT_IN, config.getApiGateway());
        config.addApiGateway(Arrays.asList("a", "203.0.113.2"));
        assertEquals(withBuiltIn("203.0.113.2", "a"), config.getApiGateway());
        config.addApiGateway(Arrays.asList("c", "a", "d", "e", "f", "g", "h"));
        // After the second batch, seven added addresses stand ahead of the built-ins, starting
        // with h, and a is no longer among them.
        assertEquals(withBuiltIn("h", "g", "f", "e", "d", "c", "203.0.113.2"), config.getApiGateway());
    }

    @Test
    public void reorderKeepsUnlistedGatewaysFirstThenTheNewOrder() {
        Config config = config();
        config.addApiGateway(Arrays.asList("c", "b", "a"));
        config.reorderApiGateway(Arrays.asList("c", "a", "x"));
        // After adding [c, b, a], reordering to [c, a, x] leaves b, which is not in the new order,
        // in front. c, a and x follow, and x is taken even though it was never added.
        assertEquals(withBuiltIn("b", "c", "a", "x"), config.getApiGateway());
    }

    @Test
    public void locationListIsKeptAndAnEmptyListLeavesItAlone() {
        Config config = config();
        assertTrue(config.getLocationList().isEmpty());
        LocationVo tokyo = new LocationVo();
        tokyo.setLocation("jp-tk");
        tokyo.setName("Tokyo");
        tokyo.setSpeed(2048);
        config.setLocationList(Arrays.asList(tokyo));
        // The empty list is ignored, so Tokyo is still stored.
        config.setLocationList(new ArrayList());
        List<LocationVo> stored = config.getLocationList();
        assertEquals(1, stored.size());
        assertEquals("Tokyo", stored.get(0).getName());
        // The speed is compared with a tolerance of 0, so 2048 must come back exactly.
        assertEquals(2048, stored.get(0).getSpeed(), 0);
    }

    @Test
    public void removingTheUserKeepsTheLastEmail() {
        Config config = config();
        // Setting null is allowed and simply leaves no user.
        config.setUserVo(null);
        assertNull(config.getUserVo());
        UserVo user = new UserVo();
        user.setEmail("me@example.com");
        config.setUserVo(user);
        config.removeUserVo();
        assertNull(config.getUserVo());
        assertEquals("me@example.com", config.getEmail());
    }

    @Test
    public void deviceIdIsMadeOnceAndVersionDefaultsToZero() {
        Config config = config();
        String id = config.getRandomDeviceId();
        // The second call returns the id made by the first, not a new one.
        assertEquals(id, config.getRandomDeviceId());
        assertEquals(0, config.getVersion());
        config.setVersion(5);
        assertEquals(5, config.getVersion());
    }
}
