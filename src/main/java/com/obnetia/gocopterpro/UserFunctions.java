/*
 * Builds a parameter list for each server action, always starting with a "tag" entry that names
 * the action, and passes it with an endpoint to JSONParser.getJSONFromUrl, returning that call's
 * JSON object unchanged. Login state on the device is kept separately: it is read and cleared
 * through DatabaseHandler, not through the server.
 */
package com.obnetia.gocopterpro;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
    /**
     * Both endpoint fields hold the same address, so whichever one a method uses, the request goes
     * to the same place.
     */
    private static String loginURL = "https://service.example/api/app/gocopter/api_connect.php";
    private static String registerURL = "https://service.example/api/app/gocopter/api_connect.php";
    private static String login_tag = "login";
    private static String getreward_tag = "getreward";
    private static String update_point = "updatepoint";
    private static String check_ip = "checkip";
    private static String count_click = "countclick";
    /**
     * One parser per instance, shared by every request method of that instance.
     */
    private JSONParser jsonParser = new JSONParser();

    public JSONObject loginUser(String aid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", login_tag));
        params.add(new BasicNameValuePair("aid", aid));
        return this.jsonParser.getJSONFromUrl(loginURL, params);
    }

    public JSONObject updatePoint(String aid, String point) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", update_point));
        params.add(new BasicNameValuePair("aid", aid));
        // The point is forwarded exactly as the caller passes it; no numeric check is done here.
        params.add(new BasicNameValuePair("point", point));
        return this.jsonParser.getJSONFromUrl(loginURL, params);
    }

    public JSONObject getReward(String aid, String email, String point) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", getreward_tag));
        params.add(new BasicNameValuePair("aid", aid));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("point", point));
        return this.jsonParser.getJSONFromUrl(registerURL, params);
    }

    public JSONObject checkip() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", check_ip));
        return this.jsonParser.getJSONFromUrl(registerURL, params);
    }

    public JSONObject countclick() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", count_click));
        // Only the tag differs between checkip and countclick, so the tag alone selects the action
        // for these two.
        return this.jsonParser.getJSONFromUrl(registerURL, params);
    }

    public boolean isUserLoggedIn(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        // Any row at all counts as logged in; the row contents are not checked.
        return db.getRowCount() > 0;
    }

    public boolean logoutUser(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        db.resetTables();
        // Always returns true, so the result says nothing about whether the reset succeeded.
        return true;
    }
}
