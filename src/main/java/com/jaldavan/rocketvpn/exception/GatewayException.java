package com.jaldavan.rocketvpn.exception;

/**
 * A gateway answered, but the answer could not be parsed.
 */
public class GatewayException extends RuntimeException {
}
