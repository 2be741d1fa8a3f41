package com.jaldavan.rocketvpn.logic.imc.attributes;

/**
 * One measurement as the IKE daemon's measurement collector receives it.
 */
public interface Attribute {
    /**
     * The attribute's value in its binary wire layout, without any attribute header.
     */
    public byte[] getEncoding();
}
