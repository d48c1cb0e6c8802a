/*
 * Keeps one process-wide registry that maps dictionary database file names to source_target
 * language codes and caches online translations of words. getTranslation first checks the
 * in-memory cache. When the network is up, it then tries each translation endpoint listed in the
 * remote-config value transApiUrlArr, in order, and stores the first result that parses. Offline
 * calls and calls where every endpoint fails return null and cache nothing, so the same word is
 * tried again on the next call.
 */
package com.weltador.hi.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.weltador.model.pair.TextPair;

import java.net.URLEncoder;
import java.util.HashMap;

public class DictionaryRegistry {
    private static DictionaryRegistry instance;
    /**
     * Each code shown has two parts joined by an underscore, and getTranslation splits them into
     * the two language arguments of the endpoint URL.
     */
    public HashMap<String, String> languageCodes;
    private HashMap<String, TextPair> translations;

    private DictionaryRegistry() {
        languageCodes = new HashMap<String, String>();
        languageCodes.put("English-Vietnamese.db", "en_vi");
        languageCodes.put("Vietnamese-English.db", "vi_en");
        languageCodes.put("English-Arabic.db", "en_ar"); // arabic
        languageCodes.put("English-Chinese-S.db", "en_zh"); // chinese
        languageCodes.put("English-Dutch.db", "en_nl"); // dutch
        languageCodes.put("English-English.db", "en_en"); // english
        languageCodes.put("English-French.db", "en_fr"); // french
        languageCodes.put("English-German.db", "en_de"); // german
        languageCodes.put("English-Greek.db", "en_el"); // greek

        languageCodes.put("English-Hebrew.db", "en_he"); // hebrew
        languageCodes.put("English-Hindi.db", "en_hi"); // hindi
        languageCodes.put("English-Italian.db", "en_it"); // italian
        languageCodes.put("English-Japanese.db", "en_ja"); // japanese
        languageCodes.put("English-Korean.db", "en_ko"); // korean
        languageCodes.put("English-Norwegian.db", "en_nb"); // norwegian
        languageCodes.put("English-Portuguese.db", "en_pt"); // portuguese
        languageCodes.put("English-Russian.db", "en_ru"); // russian
        languageCodes.put("English-Spanish.db", "en_es"); // spanish
        languageCodes.put("English-Swedish.db", "en_sv"); // swedish

        languageCodes.put("English-Thai.db", "en_th"); // thai
        languageCodes.put("English-Turkish.db", "en_tr"); // turkish
        languageCodes.put("English-Ukrainian.db", "en_uk"); // ukrainian
        translations = new HashMap<String, TextPair>();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the
     * translation cache lives as long as the process.
     */
    public static DictionaryRegistry getInstance() {
        if (instance == null) {
            instance = new DictionaryRegistry();
        }
        return instance;
    }

    public TextPair getTranslation(String what, String dbName, Context context) {
        // The cache key joins the word with the language code, e.g. "house" looked up in
        // English-French.db gives "house_en_fr", so one word is cached separately for each
        // dictionary.
        String key = what + "_" + languageCodes.get(dbName);
        if (translations.containsKey(key)) {
            return translations.get(key);
        }
        if (!AppUtils.isNetworkConnected(context)) {
            return null;
        }
        String[] langCodes = languageCodes.get(dbName).split("_");
        String transApiUrlArr = FirebaseRemoteConfig.getInstance().getString("transApiUrlArr");
        if (!TextUtils.isEmpty(transApiUrlArr)) {
            // Entries are separated by semicolons and tried in order; an entry whose request,
            // parsing or path lookup throws is skipped and the next one is tried.
            String[] entries = transApiUrlArr.split(";");
            ApiClient apiClient = new ApiClient();
            for (String entry : entries) {
                try {
                    // each entry is "<url format>=><json path of the meaning>"
                    String[] data = entry.split("=>");
                    String url = data[0];
                    String path = data[1];
                    // The URL format takes three %s values in order: source code, target code and
                    // the UTF-8 URL-encoded word, e.g. "en", "fr" and "ice+cream".
                    String requestUrl = String.format(url, langCodes[0], langCodes[1], URLEncoder.encode(what, "utf-8"));
                    String res = apiClient.fetchWithUserAgent(requestUrl, true);
                    String meaning = JsonPathExtractor.extract(res, path);
                    TextPair textPair = new TextPair(what, meaning);
                    translations.put(key, textPair);
                    Logger.log("devlog", url);
                    return textPair;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
