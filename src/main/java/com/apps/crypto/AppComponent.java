package com.apps.crypto;

/**
 * Decoding of response bodies for GsonRequest. Every request asks the server for plain bodies
 * (decrypt false), so the bytes are returned as they are.
 */
public class AppComponent {

    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
