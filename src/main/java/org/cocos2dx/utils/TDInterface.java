/*
 * Wraps an analytics agent so that Lua can report events, page views, session resume and pause,
 * and global key-value pairs. init stores the activity that the agent calls need; until then every
 * activity-bound method logs and drops the call. The two map variants parse a JSON object text
 * into the parameter map. The global key methods need no activity.
 */
package org.cocos2dx.utils;

import android.util.Log;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class TDInterface {
    private static Cocos2dxActivity activity = null;
    private static TDInterface instance = null;
    
    public static void init(Cocos2dxActivity pActivity) {
        if(instance == null)
            instance = new TDInterface();
        // Each call replaces the stored activity; the instance is created only once.
        activity = pActivity;
    }

    public static void onEventByEventId(String eventId) {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            TCAgent.onEvent(activity, eventId);
        }
    }

    public static void onEventByEventLabel(String eventId, String eventLabel) {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            TCAgent.onEvent(activity, eventId, eventLabel);
        }
    }


    public static void onEventByEventStringMap(String eventId, String eventLabel, String mapText) {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            // The map stays empty if mapText is not valid JSON, and the event is still sent.
            Map<String, Object> paramMap = new HashMap<String, Object>();

            try {
                // For example, {"mode":"pvp","map":"forest"} gives two string entries.
                JSONObject jsonObject = new JSONObject(mapText);
                Iterator<String> keyIter = jsonObject.keys();  
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    // Every value must be a JSON string. A number or boolean makes this cast
                    // throw, and the event is sent with the keys read before it.
                    String value = (String)jsonObject.get(key);
                    paramMap.put(key, value);
                }
                
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }

            TCAgent.onEvent(activity, eventId, eventLabel, paramMap);
        }
    }

    public static void onEventByEventIntMap(String eventId, String eventLabel, String mapText) {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            // Parsed the same way as in the string map variant, but each value must be an integer.
            Map<String, Object> paramMap = new HashMap<String, Object>();

            try {
                JSONObject jsonObject = new JSONObject(mapText);
                Iterator<String> keyIter = jsonObject.keys();  
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    // Values must be JSON integers within int range, such as {"level":3}. 1.5 or
                    // 3000000000 parse as Double or Long, the cast throws, and the event is sent
                    // with the keys read before it.
                    Integer fvalue = (Integer)jsonObject.get(key);
                    paramMap.put(key, fvalue);
                }
                
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }

            TCAgent.onEvent(activity, eventId, eventLabel, paramMap);
        }
    }


    /**
     * These three methods act on global values and do not check for an activity, so they work
     * before init.
     */
    public static void setGlobalIntMap(String key, int value) {
        TCAgent.setGlobalKV(key, value);
    }

    public static void setGlobalStringMap(String key, String value) {
        TCAgent.setGlobalKV(key, value);
    }

    public static void removeGlobalKey(String key) {
        TCAgent.removeGlobalKV(key);
    }

    public static void onResume() {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            // Resume and pause are forwarded only after init, so calls made before it are lost.
            TCAgent.onResume(activity);
        }
    }    
    
    public static void onPause() {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            TCAgent.onPause(activity);
        }
    }
    
    public static void onPageStart(String pageName) {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            // Like onPageEnd, this is dropped with only a verbose log before init.
            TCAgent.onPageStart(activity, pageName);
        }
    }

    public static void onPageEnd(String pageName) {
        if (activity == null) {
            Log.v("TDInterface", "activity is null, please init it");
        }
        else {
            TCAgent.onPageEnd(activity, pageName);
        }
    }
}
