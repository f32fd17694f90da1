/*
 * Keeps the ad configuration fetched from the server and sends interstitial, video and banner
 * requests to an ad channel. loadNetData gets the JSON on the calling thread and fills covers,
 * groups and the interstitial interval from it. It then posts message 4 so the channels are set up
 * on the main thread. The show methods store each request under its type and position, then post
 * message 2 (play) or 1 (no ad) to a Handler on the main looper; playAd then picks a channel with
 * pickChannel. Channel results come back through sendPlaySuccess, sendPlayFailed and notifyAdEnd,
 * which find the stored request and call its listener on the main thread.
 */
package com.ixsator.sample.ltkj.ad.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixsator.sample.ltkj.DebugLogger;
import com.ixsator.sample.ltkj.ad.AdManager;
import com.ixsator.sample.ltkj.ad.channel.AdChannel;
import com.ixsator.sample.ltkj.ad.channel.ChannelManager;
import com.ixsator.sample.ltkj.ad.channel.ChannelType;
import com.ixsator.sample.ltkj.ad.util.AdControlUtil;
import com.ixsator.sample.ltkj.ad.model.AdConfig;
import com.ixsator.sample.ltkj.ad.model.AdGroup;
import com.ixsator.sample.ltkj.ad.model.AdGroup.AdType;
import com.ixsator.sample.ltkj.ad.model.AdGroup.SelectMode;
import com.ixsator.sample.ltkj.ad.model.AdRecord;
import com.ixsator.sample.ltkj.ad.model.AdSlot;
import com.ixsator.sample.ltkj.ad.net.NetRequest;
import com.ixsator.sample.ltkj.ad.util.AdSettings;
import com.ixsator.sample.ltkj.ad.util.FallbackData;
import com.ixsator.sample.ltkj.ad.util.JsonUtil;
import com.htmlsdk.Sdk4Html;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCacheManager {
    /**
     * Created on the first getInstance call and kept for the life of the process; every field
     * below lives as long as this one object.
     */
    private static AdCacheManager instance = null;
    /**
     * Keyed by AdConfig.position; when loadNetData parses two configs with the same position, the
     * later one replaces the earlier.
     */
    private HashMap<Integer, AdConfig> covers = new HashMap<>(); //广告位id对应的配置
    /**
     * Stays null until the first addGroup, which hasAds reports as no ads; it holds one group per
     * type, so a later group of the same type replaces the earlier.
     */
    private HashMap<AdType, AdGroup> groups = null; //广告分组
    /**
     * Keyed by the type's string form plus "_" plus position, so a newer request for the same type
     * and position replaces the older one, and result callbacks reach the newest listener.
     */
    private HashMap<String, AdRecord> cachedAds = new HashMap<>(); // 等待播放的广告缓存.

    /**
     * Stops a second loadNetData from starting while one is running; it is cleared in the finally
     * block, also after an early return.
     */
    private boolean loading = false;//正在加载广告数据
    /**
     * Set as soon as the JSON has a "status" field, even when status is not 1; message 1 reads it
     * to decide whether to call AdManager.release.
     */
    private boolean netDataLoaded = false;  //广告数据加载完毕

    /**
     * Taken from the AD group's "ad_cd" value times 1000, so an ad_cd of 30 gives 30000 ms.
     */
    private long adIntervalMs = 0; //插屏广告间隔，单位 ms
    /**
     * Changed only by sendPlaySuccess for interval-bound AD requests, so the interval counts from
     * the last successful interstitial, not the last request.
     */
    private long lastAdTime = 0; //上次插屏广告时间

    private Handler handler = null;

    public static AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    private AdCacheManager() {
    }

    /**
     * Returns null for any position that no parsed coverParam entry has filled.
     */
    public AdConfig getCover(int position) {
        if (covers.containsKey(position)) return covers.get(position);
        return null;
    }

    /**
     * 缓存广告记录，供后续播放回调查找.
     */
    private void cacheAd(AdRecord record) {
        if (record == null) return;
        String key = record.type + "_" + record.position;
        cachedAds.put(key, record);
    }

    /**
     * Returns null when no request was stored under this type and position; the callers still post
     * their message, and the handler then skips the listener.
     */
    private AdRecord getCachedAd(AdType type, int position) {
        String key = type + "_" + position;
        if (cachedAds.containsKey(key)) {
            return cachedAds.get(key);
        } else {
            return null;
        }
    }

    /**
     * 将广告分组按类型加入映射.
     */
    public void addGroup(AdGroup group) {
        if (groups == null) {
            groups = new HashMap<>();
        }
        groups.put(group.getType(), group);
    }

    /**
     * AdType.Null asks whether any group has loaded at all; any other type needs a group of that
     * type with at least one slot. Any exception is logged and counts as no ads.
     */
    public boolean hasAds(AdGroup.AdType type) {
        try {
            if (groups == null || groups.isEmpty()) {
                return false;
            } else {
                if (type == AdType.Null) {
                    return true;
                } else {
                    return groups.containsKey(type) && groups.get(type).getSlots().size() > 0;
                }
            }
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        }
        return false;
    }

    /**
     * In direct mode no ad is played and the end callback is sent at once. An interval-bound
     * request within ad_cd of the last one is not shown. Otherwise, with a local group the request
     * is played (code 2), and without one it is reported as no ad (code 1).
     */
    public void showAd(AdRecord record) {
        DebugLogger.logDebug("showAd : " + record.position + "=>" + record.needsInterval);
        // The request is stored before any branch, so direct-mode end callbacks and later play
        // results can still find it.
        cacheAd(record);
        if (AdSettings.directMode) {
            notifyAdEnd(record);
        } else if (record.needsInterval && System.currentTimeMillis() - lastAdTime < adIntervalMs) {
            if (record.listener != null) record.listener.onNotShown(record.type.value);
        } else {
            Message msg = new Message();
            msg.obj = record;
            // Message 2 runs playAd on the main thread; message 1 calls onNoAd there.
            if (hasAds(AdGroup.AdType.AD)) { //本地缓存的数据里存在广告，完全由本地控制
                msg.what = 2;
                getHandler().sendMessage(msg);
            } else {  //本地缓存没有数据时
                msg.what = 1;
                getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Works like showAd but has no interval check, so videos are never held back by ad_cd.
     */
    public void showVideo(AdRecord record) {
        DebugLogger.logDebug("showVideo : " + record.position + "=>" + record.needsInterval);
        cacheAd(record);
        if (AdSettings.directMode) {
            notifyAdEnd(record);
        } else {
            Message msg = new Message();
            msg.obj = record;
            if (hasAds(AdGroup.AdType.Video)) { //本地缓存的数据里存在广告，完全由本地控制
                msg.what = 2;
                getHandler().sendMessage(msg);
            } else {  //本地缓存没有数据时
                msg.what = 1;
                getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Has neither the direct-mode nor the interval check, so banners always go through message 1
     * or 2.
     */
    public void showBanner(AdRecord record) {
        DebugLogger.logDebug("showBanner : " + record.position + "=>" + record.needsInterval);
        cacheAd(record);
        Message msg = new Message();
        msg.obj = record;
        if (hasAds(AdGroup.AdType.Banner)) { //本地缓存的数据里存在广告
            msg.what = 2;
            getHandler().sendMessage(msg);
        } else {  //本地缓存没有数据时
            msg.what = 1;
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread from message 2; record.channel is handed to pickChannel as the
     * preferred channel.
     */
    private void playAd(AdRecord record) {
        if (record != null) {
            ChannelChoice choice = pickChannel(record.type, record.position, record.channel);  //按分组规则选取一个渠道
            DebugLogger.logInfo(choice.channel.GetName());
            // Message 9 (pending) is chosen when the group had slots but none passed the limit,
            // preference or support filters; message 1 (no ad) is chosen when there were no slots
            // at all.
            if (choice.channel == ChannelType.Null) { //没有可用渠道时,根据是否有候选渠道做不同的回调
                Message msg = new Message();
                msg.obj = record;
                if (choice.hasCandidates) { /**有候选渠道但当前都不可用*/
                    msg.what = 9;
                    getHandler().sendMessage(msg);
                } else {
                    msg.what = 1;
                    getHandler().sendMessage(msg);
                }
            } else {
                try{
                    // When the group refuses this position, the request is reported as no ad and
                    // no channel is asked to show anything; an exception here is only logged, and
                    // play goes on.
                    if(!choice.serverAllowed){
                        getHandler().sendMessage(getHandler().obtainMessage(1, record));
                        DebugLogger.logDebug(record.type+" , 当前位置(渠道)的广告不能显示(服务器控制) , "+record.position);
                        return;
                    }
                }catch (Exception ex){
                    DebugLogger.logException(ex);
                }
                /**有广告时,通知渠道事件*/
                onChannelEvent(choice.channel, record.position, record.type == AdGroup.AdType.Video ? "Video" : "Ad");
                AdChannel adChannel = ChannelManager.get(choice.channel);
                switch (record.type) {
                    case AD:
                        // Interstitials register a pending ad with AdManager only when
                        // interval-bound, videos always do, and banners never do.
                        if (record.needsInterval) {
                            AdManager.setPendingAd(choice.channel, record.type);
                        }
                        ChannelManager.get(choice.channel).showInterstitial(record.position);
                        break;
                    case Video:
                        AdManager.setPendingAd(choice.channel, record.type);
                        adChannel.showVideo(record.position);
                        break;
                    case Banner:
                        ChannelManager.get(choice.channel).showBanner(record.position);
                        break;
                }
            }
        }
    }

    /**
     * Sources are tried in order: up to two network requests, then the last response saved in
     * SharedPreferences, then FallbackData's default config.
     */
    public void loadNetData() {
        if (loading) {
            DebugLogger.logInfo("正在请求数据中，不需要重复请求...");
            return;
        }
        loading = true;
        String netData = "";
        try {
            /**请求两次*/
            for (int i = 0; i < 2; i++) {
                netData = (new NetRequest(AdManager.getActivity())).execute();
                // Stops at the first non-empty response; a null return also ends the loop, and the
                // null check below then sends it to the saved copy.
                if (!"".equals(netData)) break;
            }
            /**将最新一条数据缓存到本地*/
            SharedPreferences sp = AdManager.getActivity().getSharedPreferences("net_data_file", Context.MODE_PRIVATE);
            if (netData != null && !"".equals(netData)) {
                // Only a non-empty network response replaces the saved copy, so a failed request
                // keeps the last good one.
                sp.edit().putString("net_data_key", netData).commit();
            } else { //如果请求失败，则取本地缓存的最近一条数据
                netData = sp.getString("net_data_key", "");
            }
            if (netData == null || "".equals(netData)) {
                /**请求失败且无本地缓存,取默认配置*/
                netData = FallbackData.getDefault();
            }
            DebugLogger.logDebug("loadNetData => " + netData);
            JSONObject json = new JSONObject(netData);
            // Without "status" the method returns before netDataLoaded is set; a status other than
            // 1 marks the data loaded but adds no groups, covers or interval.
            if (!json.has("status")) return;
            netDataLoaded = true;
            if (JsonUtil.getInt(json, "status", 0) != 1) return;
            /**vip控制*/
            if (json.has("is_vip")) Sdk4Html.isVip = json.getInt("is_vip") == 1;
            /**广告控制*/
            if(json.has("ad_control")){
                JSONArray params = json.getJSONArray("ad_control");
                AdSettings.controlIndex = -1;
                for (int i = 0; i < params.length(); i++) {
                    String str = params.getString(i);
                    // Each entry is read as text, then '@', then key=value pairs split by '|';
                    // "x@a=1|b=2" gives a→1 and b→2. An entry without '@' or a pair without '='
                    // throws, and the outer catch then skips the rest of the parse.
                    String[] array = str.split("@")[1].split("\\|");//取得控制参数字符串组(key=value|...)
                    for (int ii = 0; ii < array.length; ii++) {
                        String key = array[ii].split("=")[0].trim();
                        String value = array[ii].split("=")[1].trim();
                        // The first value seen for a key wins, and this method never clears
                        // controlMap, so values from an earlier load also win over new ones.
                        if(!AdSettings.controlMap.containsKey(key)){
                            AdSettings.controlMap.put(key,value);
                        }
                    }
                }
                // Applied once, after every ad_control entry has been merged.
                AdControlUtil.apply();
            }
            if (json.has("coverParam")) {
                JSONArray array = json.optJSONArray("coverParam");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        List<AdConfig> list = AdConfig.parseList(array.getJSONObject(i));
                        // Entries that parse to null or to an empty list are skipped.
                        if (list == null || list.size() == 0) continue;
                        for (int ii = 0; ii < list.size(); ii++) {
                            covers.put(list.get(ii).position, list.get(ii));
                        }
                    }
                }
            }
            /**开始解析*/
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    AdGroup group = new AdGroup();
                    JSONObject obj = dataArray.getJSONObject(i);
                    DebugLogger.logDebug("parse data:" + obj.toString());
                    // Each object in "data" becomes one group stored by its type, so two objects
                    // of the same type leave only the last.
                    group.parse(obj);
                    addGroup(group);
                    if (group.getType() == AdType.AD) {
                        adIntervalMs = JsonUtil.getDuration(obj, "ad_cd", 0) * 1000;
                    }
                }
                // Channels are set up on the main thread, and only when "data" has at least one
                // object.
                getHandler().sendEmptyMessage(4);//初始化渠道
            }
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        } finally {
            // Runs on every exit, including the early returns and caught exceptions, so a later
            // call can load again.
            loading = false;
        }
    }

    /**
     * Starts from a Null channel with no candidates; only a group that hasAds accepts can change
     * that. A slot is eligible when its channel is not Null, matches the preferred channel if one
     * is set, is under its daily limit, and its AdChannel supports the type.
     */
    public ChannelChoice pickChannel(AdType type, int position, ChannelType channelType) {
        int total = 0;
        ArrayList<AdSlot> slots;
        ArrayList<AdSlot> groupSlots = new ArrayList<>();
        ChannelChoice result = new ChannelChoice();
        result.channel = ChannelType.Null;
        result.hasCandidates = false;
        if (hasAds(type)) {
            AdGroup group = groups.get(type);
            /**分组是否允许显示*/
            try{
                // If isAllowed throws, the position is treated as allowed, so a bad group setting
                // does not block ads.
                result.serverAllowed = group.isAllowed(position);
            }catch (Exception ex){
                result.serverAllowed = true;
                DebugLogger.logException(ex);
            }
            slots = group.getSlots();
            // True whenever the group has slots, even if every slot is filtered out below; playAd
            // then posts message 9 rather than 1.
            result.hasCandidates = slots.size() > 0; //默认有候选渠道
            // A preferred channel that has reached its daily limit is dropped so every channel
            // competes. A preferred channel absent from the group's slots is kept, so every slot
            // fails the filter and the result is Null.
            if (channelType != ChannelType.Null) {
                /**优先渠道已超出每日上限时,取消优先渠道*/
                for (AdSlot slot : slots) {
                    if (slot.getChannel() == channelType) {
                        if (getDailyCount(channelType, type) < slot.getLimit()) {
                            break;
                        } else {
                            channelType = ChannelType.Null;
                            break;
                        }
                    }
                }
            }
            /**未超出每日上限的渠道集合*/
            if (group.getSelectMode() == SelectMode.概率) {
                for (AdSlot slot : slots) {
                    ChannelType st = slot.getChannel();
                    if (st != ChannelType.Null && (channelType == ChannelType.Null || st == channelType) && getDailyCount(st, type) < slot.getLimit()) {
                        AdChannel adChannel = ChannelManager.get(st);
                        if (adChannel.supports(type)) {
                            total += slot.getWeight();
                            groupSlots.add(slot);
                        }
                    }
                }
                // Weighted draw: with weights 1 and 3, total is 4; val 0 picks the first slot, and
                // val 1 to 3 picks the second, so the odds are 25% and 75%. If every weight is 0,
                // no channel is chosen.
                if (groupSlots.size() > 0 && total > 0) {
                    int val = (new Random()).nextInt(total);
                    int temp = 0;
                    for (AdSlot slot : groupSlots) {
                        temp += slot.getWeight();
                        if (val < temp) {
                            result.channel = slot.getChannel();
                            break;
                        }
                    }
                }
            } else if (group.getSelectMode() == SelectMode.顺序) {
                for (AdSlot slot : slots) {
                    ChannelType st = slot.getChannel();
                    if (st != ChannelType.Null && (channelType == ChannelType.Null || st == channelType) && getDailyCount(st, type) < slot.getLimit()) {
                        AdChannel adChannel = ChannelManager.get(st);
                        if (adChannel.supports(type)) {
                            groupSlots.add(slot);
                        }
                    }
                }
                // Picks the first eligible slot that has the highest weight; with weights 2, 5, 5
                // the first 5 wins every time until it reaches its daily limit.
                if (groupSlots.size() > 0) {
                    int weight = 0;
                    for (int i = 0; i < groupSlots.size(); i++) {
                        AdSlot slot = groupSlots.get(i);
                        weight = Math.max(weight, slot.getWeight());
                    }
                    for (AdSlot slot : groupSlots) {
                        if (weight != slot.getWeight()) continue;
                        result.channel = slot.getChannel();
                        break;
                    }
                }
            } else {
                /**优先级的最大值*/
                int maxPriority = Integer.MIN_VALUE;
                int weightMax = Integer.MIN_VALUE; //优先级最高的作用权重
                for (AdSlot slot : slots) {
                    ChannelType st = slot.getChannel();
                    if (st != ChannelType.Null && (channelType == ChannelType.Null || st == channelType) && getDailyCount(st, type) < slot.getLimit()) {
                        AdChannel adChannel = ChannelManager.get(st);
                        if (adChannel.supports(type)) {
                            maxPriority = Math.max(maxPriority, slot.priority);
                            groupSlots.add(slot);
                        }
                    }
                }
                /**取优先级最高且权重最高的渠道*/
                if (groupSlots.size() > 0) {
                    ArrayList<AdSlot> temp = new ArrayList<>();
                    for (int i = 0; i < groupSlots.size(); i++) {
                        AdSlot slot = groupSlots.get(i);
                        if (slot.priority >= maxPriority) {
                            temp.add(slot);
                            weightMax = Math.max(weightMax, slot.getWeight());
                        }
                    }
                    for (AdSlot slot : temp) {
                        if (weightMax != slot.getWeight()) continue;
                        result.channel = slot.getChannel(); //返回最高优先级
                        // Lowering the winner's priority on the shared slot object turns selection
                        // into a rotation. Example: A (priority 3, weight 1) and B (priority 3,
                        // weight 2): B wins and drops to 2, then A wins and drops to 2, then B
                        // wins again. The changed priorities last until the groups are loaded
                        // again.
                        slot.priority--;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * hasCandidates starts true here, but pickChannel sets it to false before any check.
     */
    private class ChannelChoice {
        public ChannelType channel;
        public boolean hasCandidates = true; //是否有等待的渠道
        public boolean serverAllowed; //是否允许展示
    }

    /**
     * 取每日展示次数.
     */
    public int getDailyCount(ChannelType channel, AdType type) {
        int value = 0;
        try {
            String cName = channel.GetName();
            String today = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
            String key = cName + "_" + type.name();
            String adTime = AdSettings.getString("ad_info_time_" + key, "");
            // If the stamp is from any earlier day, or missing, the count is reset and 0 is
            // returned.
            if (!adTime.equals(today)) { //新的一天,重置
                AdSettings.setString("ad_info_time_" + key, today);
                AdSettings.setInt("ad_info_" + key, 0);
            } else { //当天
                value = AdSettings.getInt("ad_info_" + key, 0);
            }
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        }
        return value;
    }

    /**
     * 渠道请求事件
     */
    public void onChannelEvent(ChannelType channel, int position, String adSubType) {
    }

    /**
     * 记录渠道当日展示次数,并累加广告位计数.
     */
    public void recordDailyCount(ChannelType channel, AdType type, int position) {
        try {
            int value = getDailyCount(channel, type);
            String key = channel + "_" + type.name();
            AdSettings.setInt("ad_info_" + key, value + 1);
            incrementPosition(position);
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        }
    }

    /**
     * 需要进行广告展示的广告位计数
     */
    public int getPositionCount(int position) {
        int result = 0;
        try {
            result = AdSettings.getInt("position_" + position + "_" + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()), 0);
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        }
        return result;
    }

    /**
     * Returns 0 whatever the new count is; callers should read getPositionCount for the value.
     */
    public int incrementPosition(int position) {
        try {
            int count = getPositionCount(position);
            AdSettings.setInt("position_" + position + "_" + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()), count + 1);
        } catch (Exception ex) {
            DebugLogger.logException(ex);
        }
        return 0;
    }

    /**
     * 播放失败
     */
    public void sendPlayFailed(AdType type, int position){
        AdRecord record = getCachedAd(type,position);
        Message message = new Message();
        message.what = 5;
        message.obj = record;
        getHandler().sendMessage(message);
    }

    /**
     * 播放成功
     */
    public void sendPlaySuccess(AdType type, int position) {
        AdRecord record = getCachedAd(type, position);
        // Only interval-bound interstitials restart the ad_cd timer; videos, banners and
        // non-interval interstitials leave lastAdTime as it is.
        if (record != null && record.type == AdType.AD && record.needsInterval) {
            lastAdTime = System.currentTimeMillis();
        }
        Message message = new Message();
        message.what = 6;
        message.obj = record;
        getHandler().sendMessage(message);
    }

    /**
     * 关闭广告
     */
    public void notifyAdEnd(AdRecord record) {
        Message msg = new Message();
        msg.what = 8;
        msg.obj = record;
        getHandler().sendMessage(msg);
    }

    /**
     * Created lazily on the main looper, so every listener callback, playAd and
     * ChannelManager.init run on the main thread, whichever thread posted the message.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    AdRecord record = (AdRecord) msg.obj;
                    switch (msg.what) {
                        case 1: //无广告
                            if (record != null && record.listener != null) {
                                record.listener.onNoAd(record.type.value);
                            }
                            // When the no-ad case comes up before any config has loaded and with
                            // no groups stored, AdManager.release is called.
                            if(!netDataLoaded && !hasAds(AdType.Null)){
                                AdManager.release();
                            }
                            break;
                        case 2: //播放广告
                            playAd(record);
                            break;
                        case 4: //初始化渠道
                            ChannelManager.init();
                            break;
                        case 5:  //广告播放失败
                            if (record != null&& record.listener != null) {
                                DebugLogger.logInfo("播放失败");
                                record.listener.onPlayFailed(record.type.value);
                            }
                            break;
                        case 6:  //广告播放成功
                            if (record != null && record.listener != null) {
                                DebugLogger.logInfo("播放成功");
                                record.listener.onPlaySuccess(record.type.value);
                            }
                            break;
                        case 8:  //关闭广告，异步操作
                            if (record != null && record.listener != null) {
                                record.listener.onAdEnd(record.type.value);
                            }
                            break;
                        case 9://有候选渠道但当前无法播放,回调等待
                            if (record != null && record.listener != null) {
                                record.listener.onPendingAd(record.type.value);
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return handler;
    }
}
