// Stand-in for the closed Moku task-wall SDK (com.fendasz.moku.planet): the options the app starts it
// with, kept as a plain map.
package com.fendasz.moku.planet.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MokuOptions {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInteger(String key, int value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
