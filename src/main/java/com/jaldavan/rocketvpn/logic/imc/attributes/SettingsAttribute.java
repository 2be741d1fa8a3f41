package com.jaldavan.rocketvpn.logic.imc.attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Named settings: a 32-bit count, then for each setting its name and its value, each as a 16-bit
 * length followed by the UTF-8 bytes. Settings keep the order they were added in.
 */
public class SettingsAttribute implements Attribute {

    private final List<String[]> settings = new ArrayList<String[]>();

    public void addSetting(String name, String value) {
        settings.add(new String[] { name, value });
    }

    @Override
    public byte[] getEncoding() {
        EncodingWriter writer = new EncodingWriter().putInt(settings.size(), 4);
        for (String[] setting : settings) {
            writer.putLengthAndString(setting[0], 2).putLengthAndString(setting[1], 2);
        }
        return writer.toByteArray();
    }
}
