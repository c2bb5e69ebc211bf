package com.renlevex.visiomoveessential.utils;

import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/// Allows to get the best locale matches
public class VMELocale {

    //=== PUBLIC METHODS -----------------------------------------------------------------------------------------------------------------------------------------

    // Returns the best match language in a list of available languages
    public static String bestMatchLanguage(List<String> desiredLanguages, List<String> availableLanguages) {
        // Stays empty when no desired language matches any available one, or when either list is
        // empty.
        String resultLanguage = "";
        // Search for the best match, exact same language first (e.g : en_US), then same language
        for (String desiredLanguage : desiredLanguages) {
            // Desired languages are tried in order, and each tries an exact match before a
            // language-only one. So with desired [fr-CA, en-US] and available [fr, en_US], the
            // result is "fr".
            resultLanguage = getLanguageAndRegionMatch(desiredLanguage, availableLanguages);
            if (!resultLanguage.isEmpty())
                break;
            resultLanguage = getLanguageMatch(desiredLanguage, availableLanguages);
            if (!resultLanguage.isEmpty())
                break;
        }
        return resultLanguage;
    }

    /**
     * API 21+ gives hyphenated tags (en-US), older ones give underscore form (en_US); getLocale
     * accepts both.
     */
    public static String getLanguageTag(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return locale.toLanguageTag();
        else
            return locale.toString();
    }

    /**
     * API 24+ parses the full tag, keeping a script subtag; older versions keep only language and
     * country.
     */
    private static Locale getLocale(String strLocale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return getLocaleAPI24(strLocale);
        else
            return getLocaleAPI1(strLocale);
    }

    // Returns locale defined by string as <language>-<region>
    private static Locale getLocaleAPI1(String strLocale) {
        // Underscores become hyphens so directory names like en_US parse the same as tags like
        // en-US.
        strLocale = strLocale.replace("_", "-");
        StringTokenizer tokenizer = new StringTokenizer(strLocale, "-");
        // Only the first two tokens are read; an empty string gives a Locale with empty language
        // and country.
        String language = (tokenizer.hasMoreTokens() ? tokenizer.nextElement().toString() : "");
        String country = (tokenizer.hasMoreTokens() ? tokenizer.nextElement().toString() : "");
        return new Locale(language, country);
    }

    // Returns locale defined by string as <language>-<script>-<region>
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static Locale getLocaleAPI24(String strLocale) {
        strLocale = strLocale.replace("_", "-");
        return Locale.forLanguageTag(strLocale);
    }

    // Returns the best available map language
    // by searching in all map sub directories
    public static String preferredMapLanguage(String mapPath) {
        // Map sub directory names are the candidate languages; the result is empty when none
        // match.
        List<String> availableMapLanguages = preferredMapLanguages(mapPath);
        return bestMatchLanguage(preferredUserLanguages(), availableMapLanguages);
    }

    // Returns the list of available map languages
    // by listing all map sub directories except "default" and "media"
    private static List<String> preferredMapLanguages(String mapPath) {
        List<String> result = new ArrayList<String>();
        File directory = new File(mapPath);
        // listFiles returns null when the path is not a readable directory; that yields an empty
        // list.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Found a sub directory, check if it's a language path
                    String path = file.getName();
                    if (!path.equals("default") && !path.equals("media")) { // TODO : find a better way to remove other paths
                        result.add(path);
                    }
                }
            }
        }
        return result;
    }

    // Returns the best system language
    public static String preferredUserLanguage() {
        // The list built below API 24 always holds exactly one entry.
        return preferredUserLanguages().get(0);
    }

    // Returns the list of system languages
    private static List<String> preferredUserLanguages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return preferredUserLanguagesAPI24();
        else
            return preferredUserLanguagesAPI1();
    }

    // Returns system language
    // gets the default Locale if API lower than 24
    private static List<String> preferredUserLanguagesAPI1() {
        List<String> result = new ArrayList<String>();
        // Add user language tag
        Locale locale = Locale.getDefault();
        result.add(getLanguageTag(locale));
        return result;
    }

    // Returns system languages
    // LocaleList is only available since API 24
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static List<String> preferredUserLanguagesAPI24() {
        List<String> result = new ArrayList<String>();
        // Add all user languages with specific order defined in system settings
        LocaleList localeList = LocaleList.getAdjustedDefault();
        for (int i = 0; i < localeList.size(); ++i) {
            Locale locale = localeList.get(i);
            result.add(getLanguageTag(locale));
        }
        return result;
    }

    // === PRIVATE METHODS ----------------------------------------------------------------------------------------------------------------------------------------

    // Returns language name by searching equal language and region in a list
    private static String getLanguageAndRegionMatch(String languageToSearch, List<String> availableLanguages) {
        // Locale.equals also compares script and variant, so on API 24+ zh-Hant-TW does not equal
        // zh-TW.
        Locale desiredLocale = getLocale(languageToSearch);

        for (String language : availableLanguages) {
            Locale locale = getLocale(language);
            if (desiredLocale.equals(locale))
                return language;
        }
        return "";
    }

    // Returns language name by searching language (but not region) in a list
    private static String getLanguageMatch(String languageToSearch, List<String> availableLanguages) {
        Locale desiredLocale = getLocale(languageToSearch);

        for (String language : availableLanguages) {
            Locale locale = getLocale(language);
            // The first entry with the same language wins; listFiles gives no guaranteed order, so
            // ties between regions are not stable.
            if (desiredLocale.getLanguage().equals(locale.getLanguage()))
                return language;
        }
        return "";
    }
}
