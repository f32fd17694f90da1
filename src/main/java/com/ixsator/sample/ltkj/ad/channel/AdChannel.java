/*
 * Holds each channel's per-ad-type state and turns SDK events into that state, stat reports and
 * outcomes for the cache manager. Subclasses call the protected hooks: startShow marks a type as
 * showing, and onAdLoaded and onAdFailed track loaded, the fail count and the fail time.
 * onAdFailed, onAdShown and onAdDismissed forward play failure, dialog clearing and play success,
 * using the position stored by the last show call. The public checks read that state to pick
 * channels. Banners live in one lazily added full-screen layer per channel.
 */
package com.ixsator.sample.ltkj.ad.channel;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.cache.AdCacheManager;
import com.ixsator.sample.ltkj.ad.listener.request.AdRequest;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;

import java.util.HashMap;

/**
 * Base of the ad channels: per-type state, the rules the SDK picks channels by, and what each SDK
 * callback means for the request being shown.
 */
public abstract class AdChannel {
    /** The channel that started the latest show. */
    public static AdChannel current = null;
    /** The channels' retry delay after a failed load. */
    private static final long COOL_DOWN_MS = 30000;

    /**
     * position is the one last passed to a show call, and it is what failure, success and
     * daily-count reports carry.
     */
    public static class AdState {
        public int failCount = 0;
        boolean initialized;
        boolean loaded;
        boolean showing;
        int position;
        /**
         * Starts one cool-down in the past, so isCoolingDown is false before any failure: uptime
         * minus -30000 is always at least 30000.
         */
        long failTime = -COOL_DOWN_MS;
    }

    private final HashMap<AdType, AdState> states = new HashMap<>();
    /**
     * Stays null until init, and report sends nothing while it is.
     */
    private AdRequest request = null;
    private FrameLayout container = null;
    /**
     * Remembers that a banner should be visible, so a container created later starts visible and
     * refresh can show it again.
     */
    private boolean bannerShown = false;

    public abstract ChannelType getChannel();

    public abstract boolean isSupported(AdType type);

    public abstract boolean canShow(AdType type);

    public AdState getAdState(AdType type) {
        // Inserts a fresh state on first lookup, so every check works for a type never loaded, and
        // the result is never null.
        if (!states.containsKey(type)) {
            states.put(type, new AdState());
        }
        return states.get(type);
    }

    public void init(AdRequest request) {
        this.request = request;
    }

    public void loadInterstitial() {
        setInitialized(AdType.AD, true);
    }

    public void loadVideo() {
        setInitialized(AdType.Video, true);
    }

    public void loadBanner() {
        setInitialized(AdType.Banner, true);
    }

    protected void setInitialized(AdType type, boolean initialized) {
        getAdState(type).initialized = initialized;
    }

    public void showInterstitial(int position) {
        getAdState(AdType.AD).position = position;
    }

    public void showVideo(int position) {
        getAdState(AdType.Video).position = position;
    }

    public void showBanner(int position) {
        getAdState(AdType.Banner).position = position;
        bannerShown = true;
        // On first use this creates the container and adds it to AdManager's activity, so it must
        // run on the UI thread once that activity is set.
        getContainer().setVisibility(View.VISIBLE);
    }

    /** Removes this channel's banner views. */
    public void destroyBanner() {
        bannerShown = false;
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /** Shows the banner again at its last position, when it has one. */
    public void refresh() {
        if (bannerShown) {
            showBanner(getAdState(AdType.Banner).position);
        }
    }

    public boolean supports(AdType type) {
        // True only when loadX was called for the type, the subclass supports it and the subclass
        // says it can show now.
        return getAdState(type).initialized && isSupported(type) && canShow(type);
    }

    public boolean hasAd(AdType type) {
        return getAdState(type).loaded;
    }

    public boolean isFailedTooMuch(AdType type) {
        // True from the third failure after the last successful load, since onAdLoaded resets the
        // count to 0.
        return getAdState(type).failCount >= 3;
    }

    public boolean isCoolingDown(AdType type) {
        // Example: a failure at uptime 100000 keeps this true until uptime 130000.
        return SystemClock.uptimeMillis() - getAdState(type).failTime < COOL_DOWN_MS;
    }

    protected void startShow(int count, AdType type, String name) {
        current = this;
        getAdState(type).showing = true;
        report(type, "show", name);
    }

    protected void onAdLoaded(AdType type, String name) {
        AdState state = getAdState(type);
        state.loaded = true;
        state.failCount = 0;
        report(type, "loaded", name);
    }

    /**
     * Every failure clears loaded and starts a new cool-down. Only a failure during a show ends
     * the request, with play failed at the stored position and the pending ad cleared.
     */
    protected void onAdFailed(AdType type, String code) {
        AdState state = getAdState(type);
        state.failCount++;
        state.loaded = false;
        state.failTime = SystemClock.uptimeMillis();
        if (state.showing) {
            state.showing = false;
            AdCacheManager.getInstance().sendPlayFailed(type, state.position);
            AdManager.clearPendingAd(getChannel(), type);
        }
    }

    protected void onNoFill(AdType type) {
        onAdFailed(type, "no fill");
    }

    protected void onAdError(AdType type, String name) {
        report(type, "error", name);
    }

    protected void onAdClicked(AdType type, String name) {
        report(type, "click", name);
    }

    protected void onRewardEarned(AdType type, String name) {
        report(type, "reward", name);
    }

    /** The ad is on screen: it is used up, and the loading dialog closes. */
    protected void onAdShown(AdType type) {
        // The ad is used up, so hasAd stays false until the next onAdLoaded.
        getAdState(type).loaded = false;
        AdManager.clearPendingAd(getChannel(), type);
    }

    protected void onAdImpression(AdType type, String name) {
        report(type, "impression", name);
        AdCacheManager.getInstance().recordDailyCount(getChannel(), type, getAdState(type).position);
    }

    /** The show completed: play success (for a video, the reward) to the request's listener. */
    protected void onAdDismissed(AdType type) {
        AdCacheManager.getInstance().sendPlaySuccess(type, getAdState(type).position);
    }

    protected void resetAd(AdType type) {
        AdState state = getAdState(type);
        state.loaded = false;
        state.showing = false;
    }

    /** The loading dialog timed out: show the pending ad if one has loaded since, else fail it. */
    public void showSilently(AdType type) {
        AdState state = getAdState(type);
        // An ad still not loaded fails the request. Otherwise the show is retried through the show
        // method of its type; the Null type matches no branch and does nothing.
        if (!state.loaded) {
            AdCacheManager.getInstance().sendPlayFailed(type, state.position);
        } else if (type == AdType.AD) {
            showInterstitial(state.position);
        } else if (type == AdType.Video) {
            showVideo(state.position);
        } else if (type == AdType.Banner) {
            showBanner(state.position);
        }
    }

    /** A full-screen layer over the activity that holds this channel's banners. */
    protected FrameLayout getContainer() {
        // Built once and left in the activity; destroyBanner only empties and hides it.
        if (container == null) {
            container = new FrameLayout(AdManager.getActivity());
            container.setVisibility(bannerShown ? View.VISIBLE : View.GONE);
            AdManager.getActivity().addContentView(container, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return container;
    }

    /** bannerPos as a phone keypad: 1 top-left, 5 centre, 9 bottom-right. */
    protected int getGravity(int pos) {
        int[] vertical = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        int[] horizontal = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        // Row is (pos - 1) / 3 and column is (pos - 1) % 3; for example pos 6 gives row 1 and
        // column 2, CENTER_VERTICAL | RIGHT. pos must be 1 to 9, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return vertical[(pos - 1) / 3] | horizontal[(pos - 1) % 3];
    }

    private void report(AdType type, String event, String name) {
        if (request != null) {
            request.send(getChannel(), type, event, name);
        }
    }
}
