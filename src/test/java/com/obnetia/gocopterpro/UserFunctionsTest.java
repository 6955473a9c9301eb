package com.obnetia.gocopterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest {
    private static Process server;
    private final UserFunctions userFunctions = new UserFunctions();

    /**
     * Starts stubs/GameServer.java, as the README does, points HTTPS at it through the proxy settings and
     * trusts its certificate. Plain HTTP goes to it too, where it is refused, so a job sent in the clear fails.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", "target/game-server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /** A port that nothing listens on once the socket that found it is closed. */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void loginUserSendsAidAndGetsItsPoint() throws Exception {
        JSONObject json = userFunctions.loginUser("new-player");
        assertEquals("login", json.getString("tag"));
        assertEquals("new-player", json.getString("aid"));
        assertEquals("0", json.getString("point"));
    }

    @Test
    public void updatePointIsSeenByTheNextLogin() throws Exception {
        JSONObject json = userFunctions.updatePoint("scorer", "250");
        assertEquals("updatepoint", json.getString("tag"));
        assertEquals("250", json.getString("point"));
        assertEquals("250", userFunctions.loginUser("scorer").getString("point"));
    }

    @Test
    public void getRewardSendsAidEmailAndPoint() throws Exception {
        JSONObject json = userFunctions.getReward("winner", "winner@mail.test", "900");
        assertEquals("getreward", json.getString("tag"));
        assertEquals("winner", json.getString("aid"));
        assertEquals("winner@mail.test", json.getString("email"));
        assertEquals("900", json.getString("point"));
    }

    @Test
    public void checkipGetsTheCallersAddress() throws Exception {
        JSONObject json = userFunctions.checkip();
        assertEquals("checkip", json.getString("tag"));
        assertEquals("127.0.0.1", json.getString("ip"));
    }

    @Test
    public void countclickCountsEachClick() throws Exception {
        int first = userFunctions.countclick().getInt("count");
        assertEquals(first + 1, userFunctions.countclick().getInt("count"));
    }

    @Test
    public void jsonParserGivesNullWhenNothingAnswers() throws Exception {
        assertNull(new JSONParser().getJSONFromUrl("http://127.0.0.1:" + freePort() + "/api_connect.php",
                new ArrayList<>()));
    }

    @Test
    public void loginStateFollowsTheLoginTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(userFunctions.isUserLoggedIn(context));

        ContentValues row = new ContentValues();
        row.put("aid", "player-1");
        row.put("email", "player@mail.test");
        row.put("point", "10");
        DatabaseHandler db = new DatabaseHandler(context);
        db.getWritableDatabase().insert("login", null, row);
        db.close();
        assertTrue(userFunctions.isUserLoggedIn(context));

        assertTrue(userFunctions.logoutUser(context));
        assertFalse(userFunctions.isUserLoggedIn(context));
    }
}
