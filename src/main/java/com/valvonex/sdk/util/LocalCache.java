/*
 * Process-wide key/value store shared by all callers through one static HashMap, with each
 * operation locked on that map; putting an existing key replaces its value.
 */
package com.valvonex.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple HashMap based storage class.
 */

public class LocalCache
{
    static private Map<String, Object> data = new HashMap<>();

    static public void put(String key, Object obj)
    {
        synchronized (data)
        {
            data.put(key, obj);
        }
    }

    static public Object get(String key)
    {
        synchronized (data)
        {
            return data.get(key);
        }
    }

    static public void remove(String key)
    {
        synchronized (data)
        {
            data.remove(key);
        }
    }
}
