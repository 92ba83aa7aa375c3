// Stand-in for the FastBle library (com.clj.fastble): why a Bluetooth LE operation failed.
package com.clj.fastble.exception;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
