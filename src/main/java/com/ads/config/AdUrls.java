/*
 * Holds the network endpoint addresses used by the ad, notification, statistics and game code as
 * public static strings. Because the fields are neither final nor private, any code can reassign
 * them. The getters always return the current value, not a copy taken at startup.
 */
package com.ads.config;

public class AdUrls {
    private static AdUrls instance = null;
    /**
     * Six of these fourteen fields have no getter and can be read only as static fields.
     */
    public static String adConfigUrl = "http://ad.config-server.example/api/Advert/ios_ad_config";
    public static String adIssueUrl = "http://ad.config-server.example/api/Advert/gmgADIssue2";
    public static String adSwitchStatUrl = "http://ad.stats-server.example/Log/adSwitchStat";
    public static String notifyParamsUrl = "http://alert.notify-server.example/index.php/notify/params";
    public static String notifyStatsUrl = "http://alert.notify-server.example/index.php/notify/stats_new";
    public static String adEnclosureUrl = "http://enclosure.media-server.example/jymg/ad";
    public static String clickStatsUrl = "http://enclosure.media-server.example/joyad/click2_stats";
    public static String statisticsUrl = "http://enclosure.media-server.example/jymg/statistics";
    public static String gpPayStatUrl = "http://ad.stats-server.example/Log/GpPayStatNew";
    public static String gpStatUrl = "http://ad.stats-server.example/log/gpStat";
    public static String gameUrl = "http://game.game-server.example";
    public static String gameTestLogUrl = "http://ad.stats-server.example/Log/GameTestLog";
    public static String iconUrl = "http://ad.stats-server.example/log/geticon";
    public static String onLogUrl = "http://ad.stats-server.example/Log/on";

    /**
     * A lazily created singleton with no instance state; every getter reads a static field.
     */
    public static AdUrls getInstance() {
        if (instance == null) {
            instance = new AdUrls();
        }
        return instance;
    }

    private AdUrls() {

    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getAdConfigUrl() {
        return adConfigUrl;
    }

    public String getAdIssueUrl() {
        return adIssueUrl;
    }

    public String getAdSwitchStatUrl() {
        return adSwitchStatUrl;
    }

    public String getNotifyParamsUrl() {
        return notifyParamsUrl;
    }

    public String getNotifyStatsUrl() {
        return notifyStatsUrl;
    }

    public String getGpStatUrl() {
        return gpStatUrl;
    }

    public String getGameTestLogUrl() {
        return gameTestLogUrl;
    }
}
