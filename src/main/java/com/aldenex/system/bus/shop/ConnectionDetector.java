package com.aldenex.system.bus.shop;

/**
 * Held by SimpleScannerFragment, which calls none of its members.
 */
public class ConnectionDetector {
}
