/*
 * Builds the ad-configuration request URL, fetches it as JSON and returns it. The URL is the issue
 * URL from AdUrls followed by a query that QueryBuilder makes from the stored Context, the
 * picture-bottom flag and the channel name. getInstance lazily creates one shared fetcher, which
 * keeps the Context from its first call and ignores later ones.
 */
package com.ixsator.sample.ltkj.ad.channel.adsprinkle.request;

import android.content.Context;

import com.ads.config.AdUrls;
import com.ixsator.sample.ltkj.ad.util.HttpJsonClient;
import com.ixsator.sample.ltkj.ad.util.QueryBuilder;

import org.json.JSONObject;

/**
 * 服务器端的配置文件信息
 */
public class AdConfigFetcher {
	
	public static AdConfigFetcher instance = null;
	
	private Context context = null;

	public AdConfigFetcher(Context context) {
		this.context = context;
	}

	public static AdConfigFetcher getInstance(Context context){
		if(instance == null) {
			instance = new AdConfigFetcher(context);
		}
		return instance;
	}
	
	/**
	 * Returns null when building the URL or fetching fails, because any exception is only printed.
	 */
	public JSONObject requestConfig(boolean isPicBottom, String channelName) {
		JSONObject json = null;
		try {
			String url = AdUrls.getInstance().getAdIssueUrl();
			// Makes sure a '?' is present before the built query is appended.
			if (!url.contains("?")) {
				url += "?";
			}
			String query = QueryBuilder.buildQuery(context, isPicBottom, channelName);
			url += query;
			json = HttpJsonClient.fetchJson(url);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return json;
	}
}
