package com.oracle.danalyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one directory by name, the keys of DAnalyzerFace.mapLDAPSettings. Subclasses fill
 * in the defaults of their directory type in build.
 */
public class AttrsBean
{
    private Map<String, Object> attrs = new HashMap<String, Object>();

    public AttrsBean()
    {
    }

    public void putAll(Map<String, ?> settings)
    {
        attrs.putAll(settings);
    }

    /**
     * The setting as text, or null where it is unset. Count Limit is stored as an Integer.
     */
    public String get(String name)
    {
        Object value = attrs.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * Sets the value only where the setting is unset: null or empty, as a blank table cell is.
     */
    public void setIfNull(String name, String value)
    {
        String current = get(name);
        if (current == null || current.isEmpty()) attrs.put(name, value);
    }

    /**
     * Fills the filters still unset from the attribute names, in the form the window's sample
     * settings use.
     */
    public void build()
    {
        setIfNull("User From Name Filter", "(&(" + get("User Name Attribute") + "=%u)(objectclass="
                + get("User Object Class") + "))");
        setIfNull("Group From Name Filter", "(&(" + get("Static Group Name Attribute") + "=%g)(objectclass="
                + get("Static Group Object Class") + "))");
        setIfNull("Static Group DNs From Member DN Filter", "(&(" + get("Static Member DN Attribute")
                + "=%M)(objectclass=" + get("Static Group Object Class") + "))");
    }
}
