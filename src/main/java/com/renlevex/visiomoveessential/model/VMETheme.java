/*
 * Holds eleven ARGB colors for the user interface and fills them by reflection. The constructor
 * walks a fixed table that pairs each field name with a default hex string, and uses the JSON
 * value instead when that key is present. It parses the chosen string with Color.parseColor and
 * writes the result into the field of the same name. The getters return the stored ints.
 */
package com.renlevex.visiomoveessential.model;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Theme is a set of colors
 */
public class VMETheme {

    @ColorInt
    private int colorPrimary;
    @ColorInt
    private int colorPrimaryDark;
    @ColorInt
    private int colorPrimaryLight;
    @ColorInt
    private int colorAccent;
    @ColorInt
    private int colorAccentInverse;
    @ColorInt
    private int textColorPrimary;
    @ColorInt
    private int textColorSecondary;
    @ColorInt
    private int buttonColorEnabled;
    @ColorInt
    private int buttonColorEnabledInverse;
    @ColorInt
    private int buttonColorDisabled;
    @ColorInt
    private int buttonColorDisabledInverse;

  /**
   * Each key must match a field name exactly, because the constructor finds the field with
   * getDeclaredField. A key with no matching field is skipped by the catch. Each value is a
   * default color string in #RRGGBB form.
   */
  private static final Map<String,String> kThemeKeyValues =
      Collections.unmodifiableMap(new HashMap<String, String>(){{
        put("colorPrimary", "#f3f3f3");
        put("colorPrimaryDark", "#aaaeb3");
        put("colorPrimaryLight", "#ffffff");
        put("colorAccent", "#0dc7e7");
        put("colorAccentInverse", "#ffffff");
        put("textColorPrimary", "#7e868e");
        put("textColorSecondary", "#aaaeb3");
        put("buttonColorEnabled", "#7e868e");
        put("buttonColorEnabledInverse", "#ffffff");
        put("buttonColorDisabled", "#d4d8db");
        put("buttonColorDisabledInverse", "#ffffff");
      }
  });
    /**
     * Constructor for the theme
     * @param data key-value representation of the theme
     */
    public VMETheme(@Nullable final JSONObject data) {
      // HashMap iteration order does not matter here, because each entry sets only its own field.
      for (Map.Entry<String, String> entry : kThemeKeyValues.entrySet())
      {
          String attrName = entry.getKey();
          String defaultValue = entry.getValue();

          int color = 0;
          try {
              // A key present in data replaces the default, while a null data object or a missing
              // key keeps the table's color.
              if (data != null && data.has(attrName)) defaultValue = data.getString(attrName);
              // Color.parseColor adds full alpha to #RRGGBB, so #0dc7e7 becomes 0xFF0DC7E7. If a
              // JSON value cannot be parsed, the default is not tried again and that field stays
              // 0, which is fully transparent.
              color = Color.parseColor(defaultValue);
              final Field field = VMETheme.class.getDeclaredField(attrName);
              // setInt can write the private field because the call is made from inside VMETheme
              // itself.
              field.setInt(this, color);
          }
          catch (Exception e)
          {
              // Illegal access exception is captured here as well
          }
      }
    }

    @ColorInt
    public int getButtonColorDisabled()
    {
        return buttonColorDisabled;
    }

    @ColorInt
    public int getButtonColorDisabledInverse()
    {
        return buttonColorDisabledInverse;
    }

    @ColorInt
    public int getButtonColorEnabled()
    {
        return buttonColorEnabled;
    }

    @ColorInt
    public int getButtonColorEnabledInverse()
    {
        return buttonColorEnabledInverse;
    }

    @ColorInt
    public int getColorAccent()
    {
        return colorAccent;
    }

    @ColorInt
    public int getColorAccentInverse()
    {
        return colorAccentInverse;
    }

    @ColorInt
    public int getColorPrimary() {
        return colorPrimary;
    }

    @ColorInt
    public int getColorPrimaryDark()
    {
        return colorPrimaryDark;
    }

    @ColorInt
    public int getColorPrimaryLight()
    {
        return colorPrimaryLight;
    }

    @ColorInt
    public int getTextColorPrimary()
    {
        return textColorPrimary;
    }

    @ColorInt
    public int getTextColorSecondary()
    {
        return textColorSecondary;
    }
}
