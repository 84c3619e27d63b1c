package com.jalreza.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {
    // SHA-1 of the UTF-8 bytes as lower-case hex
    public static String generate(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints "ff". Twenty bytes give 40
            // hex characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
