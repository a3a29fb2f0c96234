/*
 * Handles JPush broadcast intents by branching on the intent action. A custom message is
 * rebroadcast locally, and only while MainActivity reports it is in the foreground. An opened
 * notification starts WebActivity when its extras yield a "url", and MessageActivity with the
 * original extras otherwise. Any exception thrown while handling is printed and swallowed, so the
 * receiver returns normally.
 */
package com.vellatra.mj.majia3.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.content.LocalBroadcastManager;

import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.personage.MessageActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

                bundle.getString("cn.jpush.android.REGISTRATION_ID");

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

                // An intent without extras has a null bundle, and then no activity is opened.
                if (bundle != null) {
                    Intent i = null;
                    // The JSON extra is flattened into the map, so "url" may come from the push's
                    // custom fields as well as from a top-level bundle key.
                    HashMap<String, Object> map = bundleToMap(bundle);
                    if (map.get("url") != null) {
                        i = new Intent(context, WebActivity.class);
                        i.putExtra("url", map.get("url").toString());
                        i.putExtra("type", 0);
                        i.putExtra("notification",true);
                    } else {
                        i = new Intent(context, MessageActivity.class);
                        i.putExtras(bundle);
                    }
                    // NEW_TASK is required to start an activity from a receiver's non-activity
                    // context; CLEAR_TOP removes activities above an existing instance of the
                    // target.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the notification id as an int, the connection flag as a boolean, and every other key
     * as a string. The EXTRA key itself is not stored; each top-level JSON field is copied as a
     * string instead. For example, {"url":"u","n":5} yields url="u" and n="5". A JSON field whose
     * name matches a bundle key overwrites it, or is overwritten, depending on key order.
     */
    public static HashMap<String, Object> bundleToMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (String key : bundle.keySet()) {
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    map.put(key, bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    map.put(key, bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        // A null or empty extra adds nothing and moves on to the next key.
                        continue;
                    }

                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next();
                            map.put(myKey, json.optString(myKey));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    map.put(key, bundle.getString(key));
                    continue;
            }
        }
        return map;
    }

    /**
     * Messages that arrive while MainActivity is not in the foreground are dropped.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        if (MainActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            String title = bundle.getString("cn.jpush.android.TITLE");
            Intent msgIntent = new Intent("Address");
            msgIntent.putExtra("type", "jpush");
            msgIntent.putExtra("message", message);
            msgIntent.putExtra("title", title);
            // Copying the whole bundle after the named extras lets any same-named bundle key
            // replace them.
            msgIntent.putExtras(bundle);
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    // An empty object such as "{}" leaves out the "extras" entry.
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only receivers registered with LocalBroadcastManager in this process for the
            // "Address" action receive this intent.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
