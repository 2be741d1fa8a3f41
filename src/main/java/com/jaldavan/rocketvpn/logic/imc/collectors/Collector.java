package com.jaldavan.rocketvpn.logic.imc.collectors;

import com.jaldavan.rocketvpn.logic.imc.attributes.Attribute;

/**
 * Source of one measurement. Callers must treat a null result as nothing to report.
 */
public interface Collector {
  /**
   * Gathers the information of this collector.
   * 
   * @return the implementation of Attribute that this collector is supposed to measure, or
   *         <code>null</code> if there is nothing to return.
   */
  public Attribute getMeasurement();
}
