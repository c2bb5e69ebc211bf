/*
 * Builds a place record from an ID and an optional JSON object, reading the name, icon, HTML
 * description and a category array under the public key constants. A null object or a missing key
 * leaves an empty string or an empty category set, so every getter returns a non-null value.
 * Categories are kept as a set, so repeated entries collapse into one, and callers receive copies
 * of it.
 */
package com.renlevex.visiomoveessential.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class representing a place on a map.
 */
public class VMEPlace {
  @NonNull
  public static final String kCategoriesKey = "categories";
  @NonNull
  public static final String kDescriptionKey = "description";
  @NonNull
  public static final String kIconKey = "icon";
  @NonNull
  public static final String kNameKey = "name";

  @NonNull
  private final Set<String> categories;
  @NonNull
  private final String ID;
  @NonNull
  private final String htmlDescription;
  @NonNull
  private final String icon;
  @NonNull
  private final String name;

  /**
   * The scalar fields use optString and fall back to an empty string. Only reading a category
   * element with getString can raise the declared JSONException.
   */
  public VMEPlace(@NonNull final String ID, @Nullable final JSONObject placeInfo) throws JSONException {
    this.ID = ID;

    if (placeInfo == null) {
      name = "";
      icon = "";
      htmlDescription = "";
      categories = new HashSet<>();
    } else {
      name = placeInfo.optString(kNameKey, "");
      icon = placeInfo.optString(kIconKey, "");
      htmlDescription = placeInfo.optString(kDescriptionKey, "");

      final Set<String> setCategories = new HashSet<>();
      final JSONArray categories = placeInfo.optJSONArray(kCategoriesKey);
      if (categories != null) {
        for (int i = 0; i < categories.length(); ++i) {
          setCategories.add(categories.getString(i));
        }
      }
      this.categories = new HashSet<>(setCategories);
    }
  }

  /**
   * Returns a fresh copy, so a caller can change it without changing this place.
   */
  @NonNull
  public Set<String> getCategories() { return new HashSet<>(this.categories); }

  @NonNull
  public String getHtmlDescription() {
    return htmlDescription;
  }

  @NonNull
  public String getID() {
    return ID;
  }

  @NonNull
  public String getIcon() {
    return icon;
  }

  @NonNull
  public String getName() {
    return name;
  }
}
