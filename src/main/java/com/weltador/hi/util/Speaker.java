/*
 * Pronounces words through one shared TextToSpeech engine and downloaded recordings. speak starts
 * a background task that first plays a locally stored mp3. Failing that, for single words while
 * online, it plays a cached or freshly looked-up audio URL. Phrases, offline use and failed
 * lookups fall back to text-to-speech. The speaking flag drops requests made while a task runs,
 * and shutdown releases the engine and clears the instance so the next getInstance builds a new
 * one.
 */
package com.weltador.hi.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.google.gson.JsonParser;
import com.weltador.hi.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class Speaker {
    private boolean speaking = false;
    private TextToSpeech tts;
    private static Speaker instance;
    private Context context;

    /**
     * A null context leaves tts unset, and the background task returns at once for it.
     */
    private Speaker(Context context) {
        this.context = context;
        if (this.context == null) return;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Prefers British English and switches to American English only when British is
                // missing or unsupported and American is available; otherwise the engine keeps its
                // default language.
                if (status != TextToSpeech.ERROR) {
                    try {
                        int resultEn = tts.isLanguageAvailable(Locale.UK);
                        int resultUs = tts.isLanguageAvailable(Locale.US);
                        if (resultEn == TextToSpeech.LANG_MISSING_DATA || resultEn == TextToSpeech.LANG_NOT_SUPPORTED) {
                            if (resultUs != TextToSpeech.LANG_MISSING_DATA && resultUs != TextToSpeech.LANG_NOT_SUPPORTED) {
                                tts.setLanguage(Locale.US);
                            }
                        } else {
                            tts.setLanguage(Locale.UK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static Speaker getInstance(Context context) {
        if (instance == null) {
            instance = new Speaker(context);
        }
        return instance;
    }

    public void speak(String word) {
        new SpeakTask(word).execute();
        // The toast is only a warning: the task has already started and can still play a local
        // file or speak through text-to-speech while offline.
        if (!AppUtils.isNetworkConnected(context)) {
            AppUtils.showToastResource(context, R.string.enable_net_speak);
        }
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
            instance = null;
        }
    }

    private class SpeakTask extends AsyncTask<Void, Void, Void> {
        private String word;

        public SpeakTask(String word) {
            this.word = word;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            // Requests that arrive while another task is running return without sound;
            // onPostExecute clears the flag on the main thread.
            if (speaking) { // force to play one sound at a time
                return null;
            }
            if (context == null) return null;
            speaking = true;
            // A stored recording named after the word plus "__gb.mp3" in the sounds directory
            // takes priority over the network and text-to-speech.
            String localFile = AppUtils.getSoundsDir(context) + File.separator + word + "__gb.mp3";
            File file = new File(localFile);
            if (file.exists()) {
                AppUtils.playSound(localFile);
                return null;
            }
            boolean useTts = true;
            if (AppUtils.isNetworkConnected(context)) {
                // Phrases with a space or hyphen, e.g. "ice cream", skip the audio lookup and go
                // to text-to-speech.
                if (!word.contains(" ") && !word.contains("-")) {
                    useTts = false;
                    LearningRepository learningRepo = new LearningRepository(context);
                    // A URL already saved in learn.db is played without a network request.
                    String audioUrl = learningRepo.getWordAudioUrl(word);
                    if (audioUrl != null) {
                        // play from cache
                        AppUtils.playSound(audioUrl);
                    } else {
                        String url = "http://restcdn.dictionary.com/v2/word.json/%s/completeFormatted?api_key=YOUR_API_KEY";
                        url = String.format(url, URLEncoder.encode(word).replaceAll("\\+", "%20"));
                        String res = new ApiClient().fetch(url);
                        if (res != null) {
                            try {
                                // Reads entries[0].audioUrlMp3 from the response; any missing
                                // member throws and switches to text-to-speech, and the URL is
                                // saved only after a successful parse.
                                String mp3url = new JsonParser().parse(res).getAsJsonObject()
                                        .get("entries").getAsJsonArray().get(0).getAsJsonObject()
                                        .get("audioUrlMp3").getAsString();
                                AppUtils.playSound(mp3url);
                                // save the sound url
                                learningRepo.saveWordAudio(word, mp3url);
                            } catch (Exception e) {
                                e.printStackTrace();
                                useTts = true;
                            }
                        } else {
                            useTts = true;
                        }
                    }
                }
            }
            if (useTts) {
                if (tts != null) {
                    try {
                        // API 21 and later use the Bundle overload with the word as utterance id,
                        // while older versions pass the id in a map. QUEUE_FLUSH stops anything
                        // already being spoken.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, word);
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, word);
                            tts.speak(word, TextToSpeech.QUEUE_FLUSH, map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            speaking = false;
        }
    }
}
