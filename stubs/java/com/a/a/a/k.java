// Stand-in for Crashlytics Answers' CustomEvent (obfuscated com.a.a.a.k); the event is only logged.
package com.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class k {

    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public k(String name) {
        this.name = name;
    }

    /** putCustomAttribute */
    public k a(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
