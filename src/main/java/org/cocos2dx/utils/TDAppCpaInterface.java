/*
 * Forwards game tracking events to an app CPA tracking library: role creation, login,
 * registration, payment and ten numbered custom events. The activity is static, but it is set only
 * through init or setActivity on the getInstance singleton. Until then each static event method
 * only logs an error and drops the event.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONException;
import org.json.JSONObject;

public class TDAppCpaInterface {

    private static String m_logTag = "TDAppCpaInterface";

    /**
     * Static, so that the static event methods can check it; it is set by init or setActivity.
     */
    private static Activity m_activity = null;
    private static TDAppCpaInterface m_instance = null;

    public Activity getActivity() {
        return m_activity;
    }

    public void setActivity(Activity activity) {
        m_activity = activity;
    }

    private TDAppCpaInterface() {

    }

    public void init(Activity pargActivity, String appId, String channelId) {
        // The library is initialised before the activity is stored, so events pass the null check
        // only after initialisation has been called.
        TalkingDataAppCpa.init(pargActivity, appId, channelId);

        setActivity(pargActivity);
    }

    public static TDAppCpaInterface getInstance() {
        if(m_instance == null) {
            // Created lazily on the first call. The constructor is private, so this is the only
            // instance.
            m_instance = new TDAppCpaInterface();
        }
        return m_instance;
    }

    // 角色创建
    public static void onCreateRole(String _jsonText) {
        Log.w(m_logTag, "onCreateRole: " + _jsonText);
        if (m_activity == null) {
            Log.e(m_logTag, "activity is null, please init it");
        } else {
            // The JSON text is passed on unparsed, as it is in onRegister.
            TalkingDataAppCpa.onCreateRole(_jsonText);
        }
    }


    //自定义事件
    public static void onCustEvent(int eventIndex) {
        if (m_activity == null) {
            Log.e(m_logTag, "activity is null, please init it");
        } else {
            // Indices 1 to 10 each map to one custom event; any other value is ignored without a
            // log.
            switch (eventIndex) {
            case 1:
                TalkingDataAppCpa.onCustEvent1();
                break;

            case 2:
                TalkingDataAppCpa.onCustEvent2();
                break;

            case 3:
                TalkingDataAppCpa.onCustEvent3();
                break;

            case 4:
                TalkingDataAppCpa.onCustEvent4();
                break;

            case 5:
                TalkingDataAppCpa.onCustEvent5();
                break;

            case 6:
                TalkingDataAppCpa.onCustEvent6();
                break;

            case 7:
                TalkingDataAppCpa.onCustEvent7();
                break;

            case 8:
                TalkingDataAppCpa.onCustEvent8();
                break;

            case 9:
                TalkingDataAppCpa.onCustEvent9();
                break;

            case 10:
                TalkingDataAppCpa.onCustEvent10();
                break;
            }
        }
    }

    // 玩家登录
    public static void onLogin(String _userID) {
        if (m_activity == null) {
            Log.e(m_logTag, "activity is null, please init it");
        } else {
            TalkingDataAppCpa.onLogin(_userID);
        }
    }

    // 充值
    public static void onPay(String _jsonText){
        if (m_activity == null) {
            Log.e(m_logTag, "activity is null, please init it");
        } else {
            try {
                // Expects the keys userId, orderId, amount, currency and payType, for example
                // {"userId":"u1","orderId":"o7","amount":600,"currency":"CNY","payType":"card"}. A
                // missing key or a non-numeric amount throws JSONException, which is printed, and
                // nothing is sent.
                JSONObject jsonObj = new JSONObject(_jsonText);
                TalkingDataAppCpa.onPay(jsonObj.getString("userId"), 
                    jsonObj.getString("orderId"), 
                    jsonObj.getInt("amount"), 
                    jsonObj.getString("currency"), 
                    jsonObj.getString("payType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // 玩家注册
    public static void onRegister(String _jsonText){
        if (m_activity == null) {
            Log.e(m_logTag, "activity is null, please init it");
        } else {
            TalkingDataAppCpa.onRegister(_jsonText);
        }
    }
}
