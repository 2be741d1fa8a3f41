/*
 * Reports the platform release version string and the build display string as a
 * StringVersionAttribute, built fresh on each call and never null.
 */
package com.jaldavan.rocketvpn.logic.imc.collectors;

import android.os.Build;

import com.jaldavan.rocketvpn.logic.imc.attributes.Attribute;
import com.jaldavan.rocketvpn.logic.imc.attributes.StringVersionAttribute;

public class StringVersionCollector implements Collector {

  @Override
  public Attribute getMeasurement() {
    StringVersionAttribute versionAttribute = new StringVersionAttribute();
    versionAttribute.setProductVersionNumber(Build.VERSION.RELEASE);
    versionAttribute.setInternalBuildNumber(Build.DISPLAY);
    return versionAttribute;
  }
}
