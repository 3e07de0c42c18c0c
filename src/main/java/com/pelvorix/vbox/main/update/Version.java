/*
 * A dotted numeric version string, such as 1.10.2, ordered part by part as integers. A missing
 * part counts as 0, so 1.2 and 1.2.0 compare and test equal. hashCode skips trailing zero parts so
 * that equal versions get equal hashes.
 */
package com.pelvorix.vbox.main.update;

import android.text.TextUtils;

public class Version implements Comparable<Version>{
    private String version;

    public Version(String version) {
        super();
        if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("Version can not be null");
        }
        // Rejects empty parts, signs and letters, so 1..2, -1 and 1.2a all fail. A part too large
        // for an int still passes here, but it makes compareTo and hashCode throw
        // NumberFormatException.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.version = version;
    }

    public final String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (Version.class != other.getClass()) {
            return false;
        }
        return compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        String[] parts = getVersion().split("\\.");
        int end = parts.length;
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) {
            end--;
        }
        int result = 1;
        for (int i = 0; i < end; i++) {
            result = 31 * result + Integer.parseInt(parts[i]);
        }
        return result;
    }

    @Override
    public int compareTo(Version another) {
        if (another == null) {
            return 1;
        }
        String[] v1 = getVersion().split("\\.");
        String[] v2 = another.getVersion().split("\\.");
        int length = Math.max(v1.length, v2.length);
        // Compares numerically, not as text: 1.10 against 1.9 stops at 10 > 9 and returns 1.
        for (int i = 0; i < length; i++) {
            int x = i < v1.length ? Integer.parseInt(v1[i]) : 0;
            int y = i < v2.length ? Integer.parseInt(v2[i]) : 0;
            if (x < y) {
                return -1;
            } else if (x > y) {
                return 1;
            }
        }
        return 0;
    }
}
