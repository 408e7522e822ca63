package com.qq.jce.wup;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JCE runtime's reply packet, which can't be had here. It decodes its own plain
 * format: text in the encoding set by setEncodeName (UTF-8 until then), one "name=value" entry
 * per line.
 */
public class UniPacket {
    private String encodeName = "UTF-8";
    private final Map<String, String> values = new HashMap<String, String>();

    public UniPacket() {
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    /** Reads the entries of data; a line without '=' is not a packet and throws. */
    public void decode(byte[] data) {
        values.clear();
        for (String line : new String(data, Charset.forName(encodeName)).split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("not a packet entry: " + line);
            }
            values.put(line.substring(0, eq), line.substring(eq + 1));
        }
    }

    /** The decoded value of name, or null when the packet holds none. */
    public String get(String name) {
        return values.get(name);
    }
}
