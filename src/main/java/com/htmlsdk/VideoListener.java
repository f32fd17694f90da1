package com.htmlsdk;

/**
 * Hears that a rewarded video was watched to the end.
 */
public interface VideoListener {
    /**
     * Called only after a video succeeds, never on failure, no ad or end.
     */
    void onVideoSuccess();
}
