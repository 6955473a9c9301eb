package com.obnetia.gocopterpro;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the game screens' part: calls each job of UserFunctions in turn and prints what comes back.
 * Run: mvn -q test -Dtest=UserFunctionsExample -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=8080
 * -Djavax.net.ssl.trustStore=target/game-server.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * -Daid=... -Demail=... -Dpoint=...
 */
@RunWith(RobolectricTestRunner.class)
public class UserFunctionsExample {

    @Test
    public void run() {
        String aid = System.getProperty("aid", "player-1");
        String email = System.getProperty("email", "player@mail.test");
        String point = System.getProperty("point", "100");
        Context context = RuntimeEnvironment.getApplication();
        UserFunctions userFunctions = new UserFunctions();

        System.out.println("loginUser: " + userFunctions.loginUser(aid));
        System.out.println("updatePoint: " + userFunctions.updatePoint(aid, point));
        System.out.println("getReward: " + userFunctions.getReward(aid, email, point));
        System.out.println("checkip: " + userFunctions.checkip());
        System.out.println("countclick: " + userFunctions.countclick());
        System.out.println("isUserLoggedIn: " + userFunctions.isUserLoggedIn(context));

        ContentValues row = new ContentValues();
        row.put("aid", aid);
        row.put("email", email);
        row.put("point", point);
        DatabaseHandler db = new DatabaseHandler(context);
        db.getWritableDatabase().insert("login", null, row);
        db.close();
        System.out.println("isUserLoggedIn after the user's row is stored: " + userFunctions.isUserLoggedIn(context));
        System.out.println("logoutUser: " + userFunctions.logoutUser(context));
        System.out.println("isUserLoggedIn after logoutUser: " + userFunctions.isUserLoggedIn(context));
    }
}
