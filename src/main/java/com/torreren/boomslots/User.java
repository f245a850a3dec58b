/*
 * Holds the signed-in player's profile as one shared instance obtained through getInstance.
 * SetUser fills the profile fields from a server response and then asks the main screen to
 * refresh. ClearInfo resets every field to empty, zero or false.
 */
package com.torreren.boomslots;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    static User instance;

    String firstName;

    String lastName;

    String screenName;

    String bio;

    String level;

    /**
     * Set from the response's privileges object; ClearInfo replaces it with an empty JSONObject.
     */
    JSONObject privilages;

    int balance;

    int tokenCount;

    boolean newsletter = false;

    int notifCount = 0;

    public void ClearInfo()
    {
        firstName = "";

        lastName = "";

        screenName = "";

        bio = "";

        level = "";

        privilages = new JSONObject();

        balance = 0;

        tokenCount = 0;

        notifCount = 0;

        newsletter = false;
    }
    public void SetUser(JSONObject data)
    {
        Log.i("NewBoom",data.toString());
        try
        {
            // profile, screenName, firstName, lastName, bio and privileges are required. Any
            // missing one throws JSONException, which leaves the fields set before it changed and
            // skips the refresh.
            JSONObject profile = data.getJSONObject("profile");

            screenName = profile.getString("screenName");

            firstName = profile.getString("firstName");

            lastName = profile.getString("lastName");

            // Any nonzero newsletterOptedIn counts as opted in; a missing or non-numeric value
            // reads as 0.
            int val = profile.optInt("newsletterOptedIn",0);
            if(val != 0)
            {
                newsletter = true;
            }
            else
            {
                newsletter = false;
            }
            // A JSON null bio reads as the text "null" through getString and is stored as empty.
            if(profile.getString("bio").equalsIgnoreCase("null") == true)
            {
                bio = "";
            }
            else
            {
                bio = profile.optString("bio","");
            }

            privilages = data.getJSONObject("privileges");


            // Posted to the UI thread so the refresh touches views on the main thread, whichever
            // thread calls SetUser.
            BoomPlayNGoActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BoomPlayNGoActivity.instance.mainVC.UpdateUserInfo();
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call and reused after that.
     */
    public static User getInstance()
    {
        if(instance == null)
        {
            instance = new User();
        }

        return instance;
    }
}
