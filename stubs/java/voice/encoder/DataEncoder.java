/*
 * Packs the name and password into hex text; for example "ab" and "c" give 026162016329, where the
 * last byte 0x29 is 297 mod 256.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the encoder of the sound-wave Wi-Fi setup library (package voice.encoder): turns a
 * network name and password into the text a VoicePlayer plays.
 * <p>
 * The text is the lower-case hex form of: name length, name (UTF-8), password length, password
 * (UTF-8), and a check byte (the sum of all earlier bytes, modulo 256).
 */
public class DataEncoder {

    public static String encodeSSIDWiFi(String ssid, String pwd) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = pwd.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[s.length + p.length + 3];
        int i = 0;
        data[i++] = (byte) s.length;
        System.arraycopy(s, 0, data, i, s.length);
        i += s.length;
        data[i++] = (byte) p.length;
        System.arraycopy(p, 0, data, i, p.length);
        i += p.length;
        int sum = 0;
        for (int k = 0; k < i; k++) {
            sum += data[k] & 0xFF;
        }
        data[i] = (byte) sum;
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return text.toString();
    }
}
