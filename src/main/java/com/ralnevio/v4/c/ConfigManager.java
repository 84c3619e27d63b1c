/*
 * Holds ad-network selection rules parsed from a JSON config and answers which network serves a
 * banner or popup and with which app and placement ids. The config is stored in SettingsStore
 * under "setting" and reloaded when the single instance is built at class load. load fills
 * weightRules from weightConfig and platformRules from platformConfig, then sets loaded.
 * chooseNetwork turns per-hour weights into a weighted random pick, while findAppId and
 * findPlacementId read ids from the platform tables; until a load succeeds every public getter
 * returns Network.CHANCE or an empty string.
 */
package com.ralnevio.v4.c;

import android.text.TextUtils;

import com.ralnevio.util.PBLog;
import com.ralnevio.util.SettingsStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
	private static final String weightConfig = "weightConfig";
	private static final String platformConfig = "platformConfig";
	/**
	 * load treats a config as valid only when both of these keys are present.
	 */
	private static final String[] topLevelKeys = {weightConfig, platformConfig};
	
	private static final String banner = "banner";
	private static final String popup = "popup";
	private static final String[] adTypes = {banner, popup};
	
	private static final String chukong = "chukong";
	private static final String gdt = "gdt";
	/**
	 * Order must match the Network enum, because findAppId and findPlacementId index this array by
	 * Network.ordinal(): chukong maps to CHANCE and gdt to GDT.
	 */
	private static final String[] networkNames = {chukong, gdt};
	
	private static ConfigManager instance = new ConfigManager();
	
	public static synchronized ConfigManager getInstance() {
		return instance;
	}
	
	
	/**
	 * Field initializers run before this body, so the rule maps exist when load is called here. A
	 * stored config that fails to parse is removed so the next start does not fail on it again,
	 * and the manager stays unloaded.
	 */
	private ConfigManager() {
		if (SettingsStore.contains("setting")) {
			String s = SettingsStore.getString("setting", null);
			if (!TextUtils.isEmpty(s)){
				try {
					JSONObject root = new JSONObject(s);
					load(root);
				} catch (JSONException e) {
					e.printStackTrace();
					SettingsStore.remove("setting");
					loaded = false;
				}
			}
		}
	}
	
	/**
	 * Copies the object under key into adType, in list mode as a flat list [key1, value1, key2,
	 * value2, ...] in the order keys() yields them, otherwise as a key-to-value table; a missing
	 * key adds nothing. Example: {"0":"10","12":"40"} in list mode becomes [0, 10, 12, 40].
	 */
	private void parseSection(String key, JSONObject parent, Hashtable adType, boolean isList) throws JSONException {
		if (parent.has(key)) {
			JSONObject section = parent.getJSONObject(key);
			
			ArrayList weight = null;
			Hashtable network = null;
			if (isList) {
				weight = new ArrayList();
			} else {
				network = new Hashtable();
			}
			for (Iterator iterator = section.keys(); iterator.hasNext();) {
				String keyInSection = (String) iterator.next();
				String value = section.getString(keyInSection);
				
				if (isList) {
					weight.add(keyInSection);
					weight.add(value);
				} else {
					network.put(keyInSection, value);
				}
			}
			if (isList) {
				weight.trimToSize();
				adType.put(key, weight);
			} else {
				adType.put(key, network);
			}
		}
		
	}
	
	/**
	 * For each ad type present, builds a table from network name to its flat hour/weight list; a
	 * network absent from the config gets no entry, which chooseNetwork treats as missing.
	 */
	private void parseWeightConfig(JSONObject weightConfig) throws JSONException {
		for (int i = 0; i < adTypes.length; i++) {
			String adTypeName = adTypes[i];
			if (weightConfig.has(adTypeName)) {
				JSONObject adType = weightConfig.getJSONObject(adTypeName);

				Hashtable adTypeForWeight = new Hashtable();
				for (int j = 0; j < networkNames.length; j++) {
					String networkName = networkNames[j];
					
					parseSection(networkName, adType, adTypeForWeight, true);
				}
				weightRules.put(adTypeName, adTypeForWeight);
			}
		}
	}
	
	/**
	 * Same walk as parseWeightConfig, but each network's section becomes a table of id keys for
	 * findAppId and findPlacementId.
	 */
	private void parsePlatformConfig(JSONObject platformConfig) throws JSONException {
		for (int i = 0; i < adTypes.length; i++) {
			String adTypeName = adTypes[i];
			if (platformConfig.has(adTypeName)) {
				JSONObject network = platformConfig.getJSONObject(adTypeName);
				Hashtable adTypeForPlatform = new Hashtable();
				for (int j = 0; j < networkNames.length; j++) {
					String networkName = networkNames[j];
					
					parseSection(networkName, network, adTypeForPlatform, false);
				}
				platformRules.put(adTypeName, adTypeForPlatform);
			}
		}
	}
	
	/**
	 * A root missing either top-level key is ignored with no change. Maps are filled in place and
	 * not cleared, so an ad type absent from a new config keeps its earlier entries.
	 */
	public void load(JSONObject root) throws JSONException {
		boolean valid = true;
		for (int i = 0; i < topLevelKeys.length; i++) {
			String topLevelKey = topLevelKeys[i];
			if (!root.has(topLevelKey)) {
				valid = false;
				break;
			}
		}
		if (valid) {
			// Stored before parsing, so a config that is valid JSON but fails below is still
			// saved; the constructor then removes it on the next start.
			SettingsStore.putString("setting", root.toString());
			JSONObject weightConfig = root.getJSONObject(ConfigManager.weightConfig);
			JSONObject platformConfig = root.getJSONObject(ConfigManager.platformConfig);
			
			parseWeightConfig(weightConfig);
			parsePlatformConfig(platformConfig);
			
			// Reached only after both parses succeed, so a throw leaves loaded as it was.
			loaded = true;
		}
	}
	
	private HashMap<String, Hashtable<String, ArrayList<String>>> weightRules = new HashMap<String, Hashtable<String, ArrayList<String>>>();
	private HashMap<String, Hashtable<String, Hashtable<String, String>>> platformRules = new HashMap<String, Hashtable<String, Hashtable<String, String>>>();
	
	private boolean loaded = false;
	
	/**
	 * Falls back to CHANCE when the ad type has no rules or no gdt list, and to GDT when only the
	 * chukong list is missing. Otherwise it picks at random in proportion to the two weights for
	 * the current local hour: weights 30 and 70 give i in 0..99, CHANCE for 0..29 and GDT for
	 * 30..99.
	 */
	private Network chooseNetwork(int adTypeIndex) {
		Date date = new Date(System.currentTimeMillis());
		int hours = date.getHours();
		
		Hashtable ruleForWeight = weightRules.get(adTypes[adTypeIndex]);
		
		Network network;
		if (ruleForWeight == null) {
			PBLog.e("null rules!!!!");
			network = Network.CHANCE;
		} else {
			ArrayList gdtForWeight = (ArrayList) ruleForWeight.get(networkNames[1]);
			if (gdtForWeight == null || gdtForWeight.size() < 1) {
				PBLog.e("null GDT!!!!");
				network = Network.CHANCE;
			} else {
				ArrayList chanceForWeight = (ArrayList) ruleForWeight.get(networkNames[0]);
				if (chanceForWeight == null || chanceForWeight.size() < 1) {
					PBLog.e("null CHANCE!!!!");
					network = Network.GDT;
				} else {
					int chanceWeight = weightForHour(hours, chanceForWeight);
					int gdtWeight = weightForHour(hours, gdtForWeight);
					
					int total = chanceWeight + gdtWeight;
					Random random = new Random(System.currentTimeMillis());
					// Neither network has weight at this hour: the default, chance.
					int i = total > 0 ? random.nextInt(total) : -1;
					if (i < chanceWeight) {
						network = Network.CHANCE;
					} else {
						network = Network.GDT;
					}
				}
			}
		}
		
		return network;
	}
	
	// The list alternates hour and weight entries.
	private int weightForHour(int hour, ArrayList weight) {
		// A single pair applies to every hour.
		if (weight.size() == 2) {
			return Integer.parseInt((String) weight.get(1));
		}
		
		for (int i = 0; i < weight.size(); i = i + 2) {
			String hourStr = (String) weight.get(i);
			int intHour = Integer.parseInt(hourStr);

			if (hour == intHour) {
				String sweight = (String) weight.get(i+1);
				int iweight = Integer.parseInt(sweight);
				return iweight;
			} else if (hour < intHour ) {
				int weightIndex;
				if (i == 0) {
					weightIndex = weight.size() - 1;
				} else {
					weightIndex = i - 1;
				}
				String sweight = (String) weight.get(weightIndex);
				int iweight = Integer.parseInt(sweight);
				return iweight;
			} 
		}
		// hour comes after every listed hour, so the last weight holds.
		return Integer.parseInt((String) weight.get(weight.size() - 1));
	}
	
	/**
	 * Returns an empty string when the ad type or network has no platform table or the expected
	 * key is absent. GDT reads appkeyB for banner and appkeyI for popup; CHANCE reads PublisherId
	 * for both.
	 */
	private String findAppId(String adType, Network network) {
		String appId = "";
		
		Hashtable ruleForPlatform = platformRules.get(adType);
		Hashtable platformForNetwork = ruleForPlatform == null ? null : (Hashtable) ruleForPlatform.get(networkNames[network.ordinal()]);
		if (platformForNetwork == null) {
			
		} else {
			switch (network) {
				case GDT:
					if (adType.equals(adTypes[0])) {
						if (platformForNetwork.containsKey("appkeyB")) {
							appId = (String) platformForNetwork.get("appkeyB");
						}
					} else if (adType.equals(adTypes[1])) {
						if (platformForNetwork.containsKey("appkeyI")) {
							appId = (String) platformForNetwork.get("appkeyI");
						}
					}
					break;
				case CHANCE:
					if (platformForNetwork.containsKey("PublisherId")) {
						appId = (String) platformForNetwork.get("PublisherId");
					}
					break;
				default:
					break;
			}
		}
		
		return appId;
	}
	
	
	/**
	 * Same lookup as findAppId with placement keys: placeIdB or placeIdI for GDT and placmentId
	 * for CHANCE, with an empty string when anything is missing.
	 */
	private String findPlacementId(String adType, Network network) {
		String placementId = "";
		Hashtable ruleForPlatform = platformRules.get(adType);
		Hashtable platformForNetwork = ruleForPlatform == null ? null : (Hashtable) ruleForPlatform.get(networkNames[network.ordinal()]);
		if (platformForNetwork == null) {
			
		} else {
			switch (network) {
				case GDT:
					if (adType.equals(adTypes[0])) {
						if (platformForNetwork.containsKey("placeIdB")) {
							placementId = (String) platformForNetwork.get("placeIdB");
						}
					} else if (adType.equals(adTypes[1])) {
						if (platformForNetwork.containsKey("placeIdI")) {
							placementId = (String) platformForNetwork.get("placeIdI");
						}
					}
					break;
				case CHANCE:
					if (platformForNetwork.containsKey("placmentId")) {
						placementId = (String) platformForNetwork.get("placmentId");
					}
					break;
				default:
					break;
			}
		}
		
		return placementId;
	}
	
	public Network getBannerNetwork() {
		if (!loaded) {
			return Network.CHANCE;
		}
		return chooseNetwork(0);
	}
	
	public String getBannerPlacementId(Network network) {
		if (!loaded) {
			return "";
		}
		return findPlacementId(adTypes[0], network);
	}
	
	public String getBannerAppId(Network network) {
		if (!loaded) {
			return "";
		}
		return findAppId(adTypes[0], network);
	}
	
	public Network getPopupNetwork() {
		if (!loaded) {
			return Network.CHANCE;
		}
		return chooseNetwork(1);
	}
	
	public String getPopupPlacementId(Network network) {
		if (!loaded) {
			return "";
		}
		return findPlacementId(adTypes[1], network);
	}
	
	public String getPopupAppId(Network network) {
		if (!loaded) {
			return "";
		}
		return findAppId(adTypes[1], network);
	}
	
}
