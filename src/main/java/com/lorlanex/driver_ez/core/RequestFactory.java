/*
 * Builds Request objects for the driver app's server calls by filling a caller-supplied parameter
 * map with an access key, login credentials and a numeric command code chosen from the request
 * type. It then hands the map, the type and the listener to Request. Credentials come from static
 * overrides set through init or the setters, and fall back to values saved in the "lorlanex"
 * SharedPreferences. The static fields are shared by every call, so setting them before building
 * requests changes what all later requests carry.
 */
package com.lorlanex.driver_ez.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Static-only utility: the private constructor stops instantiation, and all state lives in the
 * static fields below.
 */
public final class RequestFactory {

    /**
     * Local request type ids, 1 to 34, are passed to createRequest and also given to Request as
     * its type. They are not the cmd values sent, which createRequest maps to numbers from 201
     * upward with gaps.
     */
    public static final int REQ_LOGIN = 1;
    public static final int REQ_MODIFY_PASSWORD = 2;
    public static final int REQ_NOTIFY = 3;
    public static final int REQ_DRIVER_STATUS = 4;
    public static final int REQ_CAR = 5;
    public static final int REQ_ADD_ORDER = 6;
    public static final int REQ_GET_ORDER_LIST = 7;
    public static final int REQ_MODIFY_DRIVER_STATUS = 8;
    public static final int REQ_ADD_CALL_RECORD = 9;
    public static final int REQ_CONFIRM_ORDER = 10;
    public static final int REQ_CALL_CLIENT = 11;
    public static final int REQ_MARK_ARRIVAL = 12;
    public static final int REQ_DRIVE_START = 13;
    public static final int REQ_DRIVE_END = 14;
    public static final int REQ_TAXATION_FORM = 15;
    public static final int REQ_ORDER_DETAIL = 16;
    public static final int REQ_UPDATE_COORDINATE = 17;
    public static final int REQ_ROUTE = 18;
    public static final int REQ_CANCEL_ORDER = 19;
    public static final int REQ_LAST_CALL = 20;
    public static final int REQ_MY_ACCOUNT_MSG = 21;
    public static final int REQ_MONTH_ORDER_LIST = 22;
    public static final int REQ_MONTH_ORDER_DETAIL_LIST = 23;
    public static final int REQ_MSG = 24;
    public static final int REQ_FEEDBACK = 25;
    public static final int REQ_FIND_PARTNER = 26;
    public static final int REQ_FIND_DRIVER_ROAD = 27;
    public static final int REQ_ORDER_PRICE = 28;
    public static final int REQ_ORDER_DIVIDE_PRICE = 29;
    public static final int REQ_ORDER_ACCOUNT_PRICE = 30;
    public static final int REQ_ORDER_GET_BEGIN = 31;
    public static final int REQ_ORDER_UPDATE_END = 32;
    public static final int REQ_EXIT = 33;
    public static final int REQ_JITUANYUE = 34;

    /**
     * Credential overrides. While one is null, createRequest reads the stored preference value
     * instead, so setPn(null) makes it fall back to SharedPreferences again.
     */
    private static String mPn = null;
    private static String mPd = null;
    private static String mAk = null;


    private RequestFactory() {
    }


    /**
     * Mutates params in place and passes that same map to Request, so params must be non-null and
     * modifiable, and any existing "ak", "pn", "pd" or "cmd" entries are overwritten. context must
     * be non-null because it opens the preferences even when both overrides are set.
     */
    public static Request createRequest(int requestType, Request.ReceiveDataListener listener, Context context, Map<String, Object> params) {

        params.put("ak", "YOUR_ACCESS_KEY");
        SharedPreferences sp = context.getSharedPreferences("lorlanex", Context.MODE_PRIVATE);
        // An override wins even if it is empty. With no override and no saved value, the
        // credential sent is an empty string rather than being absent.
        String pn = mPn != null ? mPn : sp.getString("username", "");
        String pd = mPd != null ? mPd : sp.getString("password", "");
        // Password-change requests skip the credential keys, so whatever pn or pd the caller
        // already put in params is sent unchanged.
        if (requestType != REQ_MODIFY_PASSWORD) {
            params.put("pn", pn);
            params.put("pd", pd);
        }
        // The type-to-cmd mapping is not a fixed offset. Types 1 to 15 add 200, REQ_ORDER_DETAIL
        // (16) gives 217 because 216 is skipped, REQ_ORDER_PRICE (28) jumps to 231, and REQ_EXIT
        // (33) gives 238.
        switch (requestType) {
            case RequestFactory.REQ_LOGIN:
                params.put("cmd", 201);
                break;

            case RequestFactory.REQ_MODIFY_PASSWORD:
                params.put("cmd", 202);
                break;

            case RequestFactory.REQ_NOTIFY:
                params.put("cmd", 203);
                break;

            case RequestFactory.REQ_DRIVER_STATUS:
                params.put("cmd", 204);
                break;

            case RequestFactory.REQ_CAR:
                params.put("cmd", 205);
                break;

            case RequestFactory.REQ_ADD_ORDER:
                params.put("cmd", 206);
                break;

            case RequestFactory.REQ_GET_ORDER_LIST:
                params.put("cmd", 207);
                break;

            case RequestFactory.REQ_MODIFY_DRIVER_STATUS:
                params.put("cmd", 208);
                break;

            case RequestFactory.REQ_ADD_CALL_RECORD:
                params.put("cmd", 209);
                break;

            case RequestFactory.REQ_CONFIRM_ORDER:
                params.put("cmd", 210);
                break;

            case RequestFactory.REQ_CALL_CLIENT:
                params.put("cmd", 211);
                break;

            case RequestFactory.REQ_MARK_ARRIVAL:
                params.put("cmd", 212);
                break;

            case RequestFactory.REQ_DRIVE_START:
                params.put("cmd", 213);
                break;

            case RequestFactory.REQ_DRIVE_END:
                params.put("cmd", 214);
                break;

            case RequestFactory.REQ_TAXATION_FORM:
                params.put("cmd", 215);
                break;

            case RequestFactory.REQ_ORDER_DETAIL:
                params.put("cmd", 217);
                break;

            case RequestFactory.REQ_UPDATE_COORDINATE:
                params.put("cmd", 218);
                break;

            case RequestFactory.REQ_ROUTE:
                params.put("cmd", 219);
                break;

            case RequestFactory.REQ_CANCEL_ORDER:
                params.put("cmd", 220);
                break;

            case RequestFactory.REQ_LAST_CALL:
                params.put("cmd", 221);
                break;

            case RequestFactory.REQ_MY_ACCOUNT_MSG:
                params.put("cmd", 222);
                break;

            case RequestFactory.REQ_MONTH_ORDER_LIST:
                params.put("cmd", 223);
                break;

            case RequestFactory.REQ_MONTH_ORDER_DETAIL_LIST:
                params.put("cmd", 224);
                break;

            case RequestFactory.REQ_MSG:
                params.put("cmd", 225);
                break;

            case RequestFactory.REQ_FEEDBACK:
                params.put("cmd", 226);
                break;

            case RequestFactory.REQ_FIND_PARTNER:
                params.put("cmd", 227);
                break;

            case RequestFactory.REQ_FIND_DRIVER_ROAD:
                params.put("cmd", 228);
                break;

            case RequestFactory.REQ_ORDER_PRICE:
                params.put("cmd", 231);
                break;

            case RequestFactory.REQ_ORDER_DIVIDE_PRICE:
                params.put("cmd", 232);
                break;

            case RequestFactory.REQ_ORDER_ACCOUNT_PRICE:
                params.put("cmd", 233);
                break;

            case RequestFactory.REQ_ORDER_GET_BEGIN:
                params.put("cmd", 235);
                break;

            case RequestFactory.REQ_ORDER_UPDATE_END:
                params.put("cmd", 236);
                break;

            case RequestFactory.REQ_EXIT:
                params.put("cmd", 238);
                break;

            // This label is unqualified but resolves to the same constant as the others. It maps
            // to 230, below REQ_ORDER_PRICE's 231 even though its type id is the highest.
            case REQ_JITUANYUE:
                params.put("cmd", 230);
                break;

            // An unknown type adds no cmd key but still yields a Request carrying that type and
            // the ak, pn and pd entries.
            default:
                break;
        }
        return new Request(requestType, listener, params);
    }

    /**
     * Sets all three statics at once. Passing null for pn or pd restores the preference fallback
     * for that credential.
     */
    public static void init(String ak, String pn, String pd) {
        RequestFactory.mAk = ak;
        RequestFactory.mPn = pn;
        RequestFactory.mPd = pd;
    }

    /**
     * Returns only the static override, or null if it was never set. It does not return the value
     * createRequest would read from preferences.
     */
    public static String getPn() {
        return mPn;
    }

    public static String getPd() {
        return mPd;
    }

    /**
     * Changing a credential affects only requests built afterwards. Maps already filled keep the
     * strings that were put into them.
     */
    public static void setPn(String pn) {
        RequestFactory.mPn = pn;
    }

    public static void setPd(String pd) {
        RequestFactory.mPd = pd;
    }
}
