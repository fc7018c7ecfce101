package com.selbeto.EXC.Utilities;

import android.content.Context;
import android.media.AudioManager;

/**
 * Click feedback for the menu cards: plays the system click sound.
 */
public class FeedbackUtils {

    public static void openFeedback(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getSystemService can return null; the click is then skipped without error.
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
