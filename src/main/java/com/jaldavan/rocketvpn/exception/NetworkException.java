package com.jaldavan.rocketvpn.exception;

/**
 * No gateway answered the request.
 */
public class NetworkException extends RuntimeException {
}
