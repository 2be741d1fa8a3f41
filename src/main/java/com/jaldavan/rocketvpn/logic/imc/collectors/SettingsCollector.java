/*
 * Gathers the values of a given list of setting names from the device settings provider into one
 * SettingsAttribute, trying the secure table first and the system table second; names found in
 * neither are left out.
 */
package com.jaldavan.rocketvpn.logic.imc.collectors;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.jaldavan.rocketvpn.logic.imc.attributes.Attribute;
import com.jaldavan.rocketvpn.logic.imc.attributes.SettingsAttribute;

import java.util.Locale;

public class SettingsCollector implements Collector {

  private final ContentResolver mContentResolver;

  private final String[] mSettings;

  public SettingsCollector(Context context, String[] settings) {
    this.mContentResolver = context.getContentResolver();
    this.mSettings = settings;
  }

  @Override
  public Attribute getMeasurement() {
    SettingsAttribute result = null;
    // A null or empty name list yields null rather than an empty attribute.
    if (mSettings != null && mSettings.length != 0) {
      result = new SettingsAttribute();
      for (String setting : mSettings) {
        // Lowercasing with Locale.US keeps the lookup key the same under any default locale; the
        // name as given stays the attribute key.
        String value = Settings.Secure.getString(mContentResolver, setting.toLowerCase(Locale.US));
        if (value == null) {
          value = Settings.System.getString(mContentResolver, setting.toLowerCase(Locale.US));
        }
        if (value != null) {
          result.addSetting(setting, value);
        }
      }
    }
    return result;
  }
}
