/*
 * Reads the system build.prop file from the device's root directory into a Properties table and
 * answers lookups against that snapshot. load() is the only way to get an instance, and each call
 * reads the file again, so later changes to the file are seen only by a new load. A missing or
 * unreadable file makes load() throw an IOException.
 */
package com.pelvorix.vbox.main.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildProperties {
    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        try (FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            this.properties.load(inputStream);
        }
    }

    public static BuildProperties load() throws IOException {
        return new BuildProperties();
    }

    public boolean hasKey(Object obj) {
        return this.properties.containsKey(obj);
    }

    public boolean hasValue(Object obj) {
        return this.properties.containsValue(obj);
    }

    public Set<Object> keys() {
        return this.properties.keySet();
    }

    public Enumeration<Object> keyEnumeration() {
        return this.properties.keys();
    }

    public int size() {
        return this.properties.size();
    }

    public Collection<Object> values() {
        return this.properties.values();
    }

    public Set<Map.Entry<Object, Object>> entries() {
        return this.properties.entrySet();
    }

    public boolean isEmpty() {
        return this.properties.isEmpty();
    }

    /**
     * Returns null when the key is absent; getPropertyOrDefault returns the given fallback
     * instead, which may itself be null.
     */
    public String getProperty(String str) {
        return this.properties.getProperty(str);
    }

    public String getPropertyOrDefault(String str, String str2) {
        return this.properties.getProperty(str, str2);
    }
}
