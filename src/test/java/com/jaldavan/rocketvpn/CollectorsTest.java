/*
 * Checks the bytes that three integrity collectors put in their measurements, built here
 * independently for comparison. String version is three strings, each after a one-byte length;
 * settings are a four-byte count followed by name and value strings, each after a two-byte length.
 * Robolectric shadows set the release string and the settings before each collector runs.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.jaldavan.rocketvpn.logic.imc.collectors.ProductInformationCollector;
import com.jaldavan.rocketvpn.logic.imc.collectors.SettingsCollector;
import com.jaldavan.rocketvpn.logic.imc.collectors.StringVersionCollector;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/**
 * The integrity measurements carry the measured values in their wire encodings.
 */
public class CollectorsTest extends AppHarness {

    /** Each string with a length of the given size in bytes before it. */
    private static byte[] lengthPrefixed(int lengthBytes, String... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : values) {
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            // Writes the length big-endian. Example: lengthBytes 2 and "ADB_ENABLED" (11 bytes)
            // give shifts 8 then 0, writing 0x00 then 0x0B; write keeps only the low 8 bits.
            for (int shift = (lengthBytes - 1) * 8; shift >= 0; shift -= 8) {
                out.write(data.length >>> shift);
            }
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    @Test
    public void productInformationIsGooglesAndroid() {
        byte[] expected = { 0x00, 0x2b, 0x79, 0x00, 0x00, 'A', 'n', 'd', 'r', 'o', 'i', 'd' };
        assertArrayEquals(expected, new ProductInformationCollector().getMeasurement().getEncoding());
    }

    @Test
    public void stringVersionCarriesTheReleaseAndTheBuild() {
        ShadowBuild.setVersionRelease("15.0.1");
        // The third string is empty, so it encodes as a single zero length byte.
        assertArrayEquals(lengthPrefixed(1, "15.0.1", Build.DISPLAY, ""),
                new StringVersionCollector().getMeasurement().getEncoding());
    }

    @Test
    public void settingsCarryTheValuesFound() {
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, "adb_enabled", "1");
        Settings.System.putString(resolver, "install_non_market_apps", "0");
        // The unknown name does not appear in the encoding. The first name is passed in upper case
        // while the value was stored under the lower-case key, and the expected bytes keep the
        // upper-case form.
        String[] names = { "ADB_ENABLED", "no_such_setting", "install_non_market_apps" };

        byte[] values = lengthPrefixed(2, "ADB_ENABLED", "1", "install_non_market_apps", "0");
        // The count takes four big-endian bytes; 2 fits in the last one, so the first three stay
        // zero.
        byte[] expected = new byte[4 + values.length];
        expected[3] = 2;
        System.arraycopy(values, 0, expected, 4, values.length);
        assertArrayEquals(expected, new SettingsCollector(app, names).getMeasurement().getEncoding());

        // With no names the collector gives no measurement at all, not a zero count.
        assertNull(new SettingsCollector(app, new String[0]).getMeasurement());
    }
}
