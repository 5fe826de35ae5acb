/*
 * Maps supported app language codes to an Android locale and a display name, picks the language to
 * use, and applies it to a Context or Configuration. The chosen code is cached in a static field
 * and persisted through UserSharedPrefs. When no table key is saved, the device locale is matched
 * against the table, falling back to English, and the apply methods save that match.
 * normalizeLanguageCode bridges Android-style codes such as "in" or "fr-rCA" and the table keys,
 * and most lookups pass through it first.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.models.UserProfileProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {
    /**
     * In-memory copy of the saved code, filled lazily by getSavedLanguage and updated by
     * saveLanguage, so preferences are not reread while it holds a non-empty value.
     */
    private static String currentLanguageCode;
    /**
     * Keys are app language codes, and LinkedHashMap keeps insertion order, so getLanguageCodes
     * and getLanguageProperties list languages in the order below. The second argument is the
     * language passed to new Locale and can differ from the key; for example, key "id" uses locale
     * "in" and "fil" uses "tl".
     */
    private static final Map<String, Language> languages = new LinkedHashMap<String, Language>() {{
        put("en", new Language("en", "en", "English"));
        put("da", new Language("da", "da", "Danske"));
        put("de", new Language("de", "de", "Deutsch"));
        put("es", new Language("es", "es", "Español"));
        put("fr", new Language("fr", "fr", "Français"));
        // Regional variants share a base locale: both French entries build Locale("fr"), so the
        // country is not part of the applied locale.
        put("fr-CA", new Language("fr-CA", "fr", "Français (Canada)"));
        put("id", new Language("id", "in", "Indonesian"));
        put("it", new Language("it", "it", "Italiano"));
        put("ms", new Language("ms", "ms", "Melayu"));
        put("nl", new Language("nl", "nl", "Nederlands"));
        put("nb", new Language("nb", "nb", "Norsk"));
        put("pt-BR", new Language("pt-BR", "pt", "Português (Brasil)"));
        put("pt-PT", new Language("pt-PT", "pt", "Português (Portugal)"));
        put("fi", new Language("fi", "fi", "Suomi"));
        put("sv", new Language("sv", "sv", "Svenska"));
        put("fil", new Language("fil", "tl", "Tagalog"));
        put("vi", new Language("vi", "vi", "Tiếng Việt"));
        put("tr", new Language("tr", "tr", "Türk"));
        put("el", new Language("el", "el", "Ελληνική"));
        put("th", new Language("th", "th", "ไทย"));
        put("zh", new Language("zh", "zh", "中国 (简体)"));
        put("ja", new Language("ja", "ja", "日本語"));
        put("ko", new Language("ko", "ko", "한국어"));
        put("ru", new Language("ru", "ru", "русский"));
    }};

    /**
     * Keys are the table codes and labels the display names, in table order.
     */
    public static ArrayList<UserProfileProperty> getLanguageProperties() {
        ArrayList<UserProfileProperty> languageProperties = new ArrayList<>();
        for (Map.Entry<String, Language> entry : languages.entrySet()) {
            languageProperties.add(new UserProfileProperty(entry.getKey(), entry.getValue().displayName));
        }
        return languageProperties;
    }

    /**
     * Preferences are read only while the cache is null or empty, so an empty stored value is read
     * again on every call.
     */
    private static String getSavedLanguage(Context context) {
        if (TextUtils.isEmpty(currentLanguageCode)) {
            currentLanguageCode = UserSharedPrefs.getInstance().getLanguageCode(context);
        }
        return currentLanguageCode;
    }

    /**
     * Matches the first configured device locale, trying language plus country first and then the
     * normalized base language, and returns the English entry when neither matches.
     */
    private static Language getDeviceLanguage(Context context) {
        Locale deviceLocal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocal = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            deviceLocal = context.getResources().getConfiguration().locale;
        }
        Language deviceLanguage = null;
        if (deviceLocal != null) {
            String baseLanguageCode = normalizeLanguageCode(deviceLocal.getLanguage());
            String country = deviceLocal.getCountry();
            // Example: Portuguese in Brazil gives "pt" and "BR", so the key "pt-BR" matches
            // directly; Portuguese with no country misses on "pt" and falls back to the normalized
            // base "pt-PT".
            StringBuilder languageCodeBuilder = new StringBuilder(deviceLocal.getLanguage());
            if (!TextUtils.isEmpty(country)) {
                languageCodeBuilder.append("-").append(country);
            }
            deviceLanguage = languages.get(languageCodeBuilder.toString());
            if (deviceLanguage == null) {
                deviceLanguage = languages.get(baseLanguageCode);
            }
        }
        if (deviceLanguage != null) {
            return deviceLanguage;
        }
        return languages.get(Locale.ENGLISH.getLanguage());
    }

    /**
     * Unknown codes are skipped, so the result can be shorter than the input; null or empty input
     * gives an empty list.
     */
    public static ArrayList<String> toLanguageNames(ArrayList<String> languageCodes) {
        ArrayList<String> languageNames = new ArrayList<>();
        if (!CollectionUtils.isEmpty(languageCodes)) {
            for (String languageCode : languageCodes) {
                Language language = languages.get(normalizeLanguageCode(languageCode));
                if (language != null) {
                    languageNames.add(language.displayName);
                }
            }
        }
        return languageNames;
    }

    public static String getCurrentLanguageCode(Context context) {
        String savedLanguage = getSavedLanguage(context);
        // A saved code is normalized before it is returned; otherwise the device match is returned
        // without being saved.
        if (!TextUtils.isEmpty(savedLanguage)) {
            return normalizeLanguageCode(savedLanguage);
        }
        return getDeviceLanguage(context).code;
    }

    public static String[] getLanguageCodes() {
        return languages.keySet().toArray(new String[0]);
    }

    public static String getLanguageName(String languageCode) {
        Language language = languages.get(normalizeLanguageCode(languageCode));
        if (language != null) {
            return language.displayName;
        }
        // Codes the table does not know give an empty string.
        return "";
    }

    public static ArrayList<UserProfileProperty> toLanguageProperties(ArrayList<String> languageCodes) {
        ArrayList<UserProfileProperty> languageProperties = new ArrayList<>();
        if (!CollectionUtils.isEmpty(languageCodes)) {
            for (String languageCode : languageCodes) {
                Language language = languages.get(normalizeLanguageCode(languageCode));
                if (language != null) {
                    // The property keeps the caller's original code rather than the normalized
                    // one, so "in" yields a property keyed "in" with the Indonesian name.
                    languageProperties.add(new UserProfileProperty(languageCode, language.displayName));
                }
            }
        }
        return languageProperties;
    }

    /**
     * Resolves the saved language, saving the device match when the saved code is not a table key,
     * then returns a Context built with that locale.
     */
    public static Context applyLocale(Context context) {
        Language language = languages.get(getSavedLanguage(context));
        if (language == null) {
            language = getDeviceLanguage(context);
            saveLanguage(context, language.code);
        }
        Locale locale = new Locale(language.locale);
        Context newContext = context;
        Resources res = newContext.getResources();
        if (res != null) {
            Configuration conf = res.getConfiguration();
            // Locale.setDefault changes the process-wide default locale, not just this context's.
            Locale.setDefault(locale);
            conf.setLocale(locale);
            // conf is the object returned by getConfiguration and has been changed directly before
            // the new context is built from it.
            newContext = context.createConfigurationContext(conf);
        }
        return newContext;
    }

    /**
     * Resolves and saves the language as applyLocale does, but sets the locale on the given
     * Configuration, which is changed in place and returned.
     */
    public static Configuration applyLocaleToConfiguration(Context context, Configuration configuration) {
        Language language = languages.get(getSavedLanguage(context));
        if (language == null) {
            language = getDeviceLanguage(context);
            saveLanguage(context, language.code);
        }
        Locale locale = new Locale(language.locale);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        return configuration;
    }

    /**
     * Maps alternate or resource-qualifier style codes to table keys, ignoring case for the fixed
     * codes; any other input, including null, is returned unchanged. Example: "pt" becomes "pt-PT"
     * and "zh-TW" becomes "zh".
     */
    public static String normalizeLanguageCode(String languageCode) {
        if ("in".equalsIgnoreCase(languageCode)) {
            return "id";
        } else if ("fr-rCA".equalsIgnoreCase(languageCode)) {
            return "fr-CA";
        } else if ("pt-rBR".equalsIgnoreCase(languageCode)) {
            return "pt-BR";
        } else if ("pt".equalsIgnoreCase(languageCode)) {
            return "pt-PT";
        } else if (languageCode != null && languageCode.startsWith("zh")) {
            return "zh";
        } else if ("tl".equalsIgnoreCase(languageCode)) {
            return "fil";
        }
        return languageCode;
    }

    /**
     * Saves the code as given if it is a key, otherwise its normalized form if that is a key; a
     * code matching neither is ignored and the current choice stays.
     */
    public static void setLanguage(Context context, String languageCode) {
        if (languages.containsKey(languageCode)) {
            saveLanguage(context, languageCode);
        } else {
            String normalizedCode = normalizeLanguageCode(languageCode);
            if (languages.containsKey(normalizedCode)) {
                saveLanguage(context, normalizedCode);
            }
        }
    }

    /**
     * Updates the cache and preferences together, so getSavedLanguage sees the new value without
     * rereading.
     */
    private static void saveLanguage(Context context, String languageCode) {
        currentLanguageCode = languageCode;
        UserSharedPrefs.getInstance().setLanguageCode(context, languageCode);
    }

    /**
     * code is the table key, locale is the language passed to new Locale, and displayName is the
     * label shown to users.
     */
    private static final class Language {
        String code;
        String locale;
        String displayName;

        Language(String code, String locale, String displayName) {
            this.code = code;
            this.locale = locale;
            this.displayName = displayName;
        }
    }
}
