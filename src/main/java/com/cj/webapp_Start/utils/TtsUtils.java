/*
 * Holds one TextToSpeech engine for the whole process; init creates it on the first call only,
 * from the application context, and later calls keep that same engine.
 */
package com.cj.webapp_Start.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * The app's text-to-speech engine, started once.
 */
public class TtsUtils {
    private static final TtsUtils INSTANCE = new TtsUtils();
    private TextToSpeech textToSpeech;

    public static TtsUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            });
        }
    }
}
