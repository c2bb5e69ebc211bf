/*
 * Abstract typed preference store keyed by string, with a getter that takes a fallback value and a
 * setter for each of five types: double, int, bool, long and String.
 */
package com.telmeno.naosdk.api;

public abstract class IPrefHelper {
    public abstract double getPreferenceDouble(String key, double default_value);

    public abstract int getPreferenceInt(String key, int default_value);

    public abstract boolean getPreferenceBool(String key, boolean default_value);

    public abstract long getPreferenceLong(String key, long default_value);

    public abstract String getPreferenceString(String key, String default_value);
    
    public abstract void setPreferenceDouble(String key, double value);
    
    public abstract void setPreferenceInt(String key, int value);
    
    public abstract void setPreferenceBool(String key, boolean value);
    
    public abstract void setPreferenceLong(String key, long value);
    
    public abstract void setPreferenceString(String key, String value);
    
}
