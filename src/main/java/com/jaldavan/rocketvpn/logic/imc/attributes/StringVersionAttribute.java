package com.jaldavan.rocketvpn.logic.imc.attributes;

/**
 * PA-TNC String Version (RFC 5792 4.2.4): the product version number, the internal build number
 * and the configuration version number, each an 8-bit length followed by UTF-8 bytes. The
 * configuration version number is always empty. Unset values are written as empty.
 */
public class StringVersionAttribute implements Attribute {

    private String productVersionNumber;
    private String internalBuildNumber;

    public void setProductVersionNumber(String version) {
        this.productVersionNumber = version;
    }

    public void setInternalBuildNumber(String build) {
        this.internalBuildNumber = build;
    }

    @Override
    public byte[] getEncoding() {
        return new EncodingWriter()
                .putLengthAndString(productVersionNumber, 1)
                .putLengthAndString(internalBuildNumber, 1)
                .putLengthAndString("", 1)
                .toByteArray();
    }
}
