package com.fentaria.tools;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A serializable bag of named parameters (for example the saved settings of a HUD image, read by
 * CosmicUIImage.refreshParams). Every read names a default that is returned when the key is
 * missing or its value does not convert. Values may be stored as their own type (Boolean, Number,
 * String) or as text ("true", "0.5").
 */
public class KeyValueCapsule implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public String getString(String key, String defaultValue)
    {
        Object value = values.get(key);
        if (value == null)
        {
            return defaultValue;
        }
        return value.toString();
    }

    public float getFloat(String key, float defaultValue)
    {
        Object value = values.get(key);
        if (value instanceof Number)
        {
            return ((Number) value).floatValue();
        }
        if (value instanceof String)
        {
            try
            {
                return Float.parseFloat(((String) value).trim());
            }
            catch (NumberFormatException e)
            {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object value = values.get(key);
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true"))
            {
                return true;
            }
            if (text.equalsIgnoreCase("false"))
            {
                return false;
            }
        }
        return defaultValue;
    }
}
