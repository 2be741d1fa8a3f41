/*
 * Returns a new ProductInformationAttribute on every call, so the result is never null.
 */
package com.jaldavan.rocketvpn.logic.imc.collectors;

import com.jaldavan.rocketvpn.logic.imc.attributes.Attribute;
import com.jaldavan.rocketvpn.logic.imc.attributes.ProductInformationAttribute;

public class ProductInformationCollector implements Collector {

  @Override
  public Attribute getMeasurement() {
    return new ProductInformationAttribute();
  }
}
