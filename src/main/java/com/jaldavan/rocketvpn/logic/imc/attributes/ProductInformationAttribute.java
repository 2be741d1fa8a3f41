package com.jaldavan.rocketvpn.logic.imc.attributes;

/**
 * PA-TNC Product Information (RFC 5792 4.2.2): Product Vendor ID (24 bits), Product ID (16 bits),
 * then the Product Name in UTF-8 up to the end.
 */
public class ProductInformationAttribute implements Attribute {

    /**
     * Google's Private Enterprise Number.
     */
    private static final int VENDOR_ID = 11129;
    private static final int PRODUCT_ID = 0;
    private static final String PRODUCT_NAME = "Android";

    @Override
    public byte[] getEncoding() {
        return new EncodingWriter()
                .putInt(VENDOR_ID, 3)
                .putInt(PRODUCT_ID, 2)
                .putString(PRODUCT_NAME)
                .toByteArray();
    }
}
