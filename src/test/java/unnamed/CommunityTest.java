/*
 * Drives the game end to end against a local CommunityServer. Each test starts a server, copies
 * the community JAD pointed at that server's port, boots the phone through Phone, then presses
 * keys and waits for screen ids and field values, reading static fields of the game's classes to
 * check what happened. The helpers build on one another: loggedInMenu uses jad and
 * registerOnServer to reach screen 3 with a known name, and playAndQuitWithScore goes from there
 * through a game and back. The server field holds the test's server, and stopServer stops it after
 * each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

import server.CommunityServer;

public class CommunityTest {
    private CommunityServer server;

    @After
    public void stopServer() {
        // Null when a test ends before it creates a server.
        if (server != null) server.stop();
    }

    /** The community JAD, pointed at this port and community. */
    private static String jad(int port, String community) throws Exception {
        // Both the port and the community code "CNG" are replaced, and the file name joins them,
        // so JADs for different ports or communities do not overwrite one another.
        String text = new String(Files.readAllBytes(Paths.get("src/main/community.jad")), "UTF-8")
                .replace("localhost:8765", "localhost:" + port).replace("CNG", community);
        File file = new File("target/" + community + port + ".jad");
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file.getPath();
    }

    private static void registerOnServer(int port, String name) throws Exception {
        // Writes the same request layout that ServerBase.openOutput writes: an int, the language,
        // then the command and its arguments.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        conn.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.writeInt(1);
        out.writeUTF("EN");
        out.writeUTF("SetUserProp");
        out.writeUTF("nickname");
        out.writeUTF(name);
        out.close();
        // getInputStream is what sends the request and waits for the reply, so the name is stored
        // before the phone boots.
        conn.getInputStream().close();
    }

    /** Start with a name the server knows: 500, 504, play as that name, the title, the menu. */
    private void loggedInMenu(String community) throws Exception {
        // Port 0 is passed, and every later use reads the real port back from server.port().
        server = new CommunityServer(0, new String[] {"a", "b", "c"});
        registerOnServer(server.port(), "Tester");
        Phone.boot(jad(server.port(), community));
        // Only the IPC JAD passes through screen 2 here, left with the left soft key.
        if (community.equals("IPC")) {
            Phone.awaitScreen(2);
            Phone.press(Phone.SOFT_LEFT);
        }
        Phone.awaitScreen(19);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(504);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 2);
        Phone.press('5');
        Phone.awaitScreen(3);
    }

    private static void playAndQuitWithScore() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        // A checkpoint is saved when currentCheckpoint is not -1, and then screen 8 comes between
        // the new game and play and must be confirmed.
        boolean saved = Phone.getInt("GameCanvas", "currentCheckpoint") != -1;
        Phone.press(Phone.SOFT_LEFT);
        if (saved) {
            Phone.awaitScreen(8);
            Phone.press(Phone.SOFT_LEFT);
        }
        Phone.await("GameCanvas", "gameState", 5);
        Phone.cheat("8365");
        Phone.press(Phone.SOFT_LEFT);
        // Screen 1 is the one the cheat and left soft key lead to; two downs pick its third item.
        // Callers then wait for 514 or 515, depending on whether the server answered.
        Phone.awaitScreen(1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(21);
        Phone.press(Phone.SOFT_LEFT);
    }

    private static void typeWaiting(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            // A space is a 1200 ms pause instead of a press, so repeated presses of one key are
            // split into separate entries; "222 " then gives one letter.
            if (keys.charAt(i) == ' ') Thread.sleep(1200);
            else Phone.press(keys.charAt(i));
        }
    }

    @Test
    public void firstStartRegistersANameThatTheNextStartOffers() throws Exception {
        // The server knows no names, so the boot reaches 502 instead of the 504 that loggedInMenu
        // waits for.
        server = new CommunityServer(0, new String[0]);
        Phone.boot(jad(server.port(), "CNG"));
        Phone.awaitScreen(19);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(502);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(505);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(502);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(505);
        typeWaiting("2 22 ");
        Phone.press(Phone.DOWN);
        typeWaiting("12");
        // A name that is too short is refused, and the name field comes back.
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(508);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(505);
        assertFalse(((Boolean) Phone.get("Hud", "editingAlt")).booleanValue());
        typeWaiting("222 ");
        // Then the PIN is refused, and the PIN field comes back.
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(508);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(505);
        assertTrue(((Boolean) Phone.get("Hud", "editingAlt")).booleanValue());
        typeWaiting("34");
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(507);
        assertEquals("abc", Phone.get("CheckpointData", "userName"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 2);

        // The name registered above survives the restart: the next boot goes to 504 and offers it
        // as displayName.
        Phone.restart();
        Phone.awaitScreen(19);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(504);
        assertEquals("abc", Phone.get("CheckpointData", "displayName"));
    }

    @Test
    public void scoreGoesToTheServerOrWaitsForTheNextRequest() throws Exception {
        loggedInMenu("CNG");
        // The community menu is the first item; its leaderboard is empty yet.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(511);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(517);
        assertNull(Phone.get("CheckpointData", "entryNames"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(511);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(3);

        // With the server up the score is sent and comes back as the leaderboard's only entry,
        // 10000 under the name Tester.
        playAndQuitWithScore();
        Phone.awaitScreen(514);
        assertEquals("Tester", Phone.call("CheckpointData", "readSavedName"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(517);
        assertEquals("Tester", ((String[]) Phone.get("CheckpointData", "entryNames"))[0]);
        assertEquals(10000, ((int[]) Phone.get("CheckpointData", "entryScores"))[0]);
        assertEquals(1, Phone.getInt("CheckpointData", "resultCount"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(3);

        // The port is kept so that the new server listens where the JAD points. While the server
        // is down the send fails on screen 515; the server started next has no entries of its own,
        // yet its leaderboard shows 10000, so the waiting score went with that request.
        int port = server.port();
        server.stop();
        playAndQuitWithScore();
        Phone.awaitScreen(515);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(3);
        server = new CommunityServer(port, new String[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(511);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(517);
        assertEquals(10000, ((int[]) Phone.get("CheckpointData", "entryScores"))[0]);
    }

    @Test
    public void ratingAndRecommendationsAndTheirFailures() throws Exception {
        loggedInMenu("CNG");
        // A registration queued with neither name nor PIN fails, and the next request is answered.
        Object queue = Phone.get("CheckpointData", "connection");
        Object callback = Phone.get("CheckpointData", "instance");
        // getMethod needs the exact parameter types, so the callback's runtime class is passed as
        // the third one.
        queue.getClass().getMethod("requestSetProp", String.class, String.class, callback.getClass())
                .invoke(queue, null, null, callback);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(511);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(519);
        assertEquals(10, Phone.getInt("Hud", "itemCount"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(521);
        assertEquals(5, Phone.getInt("CheckpointData", "rating"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(511);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(524);
        assertEquals("a, b and c.", Phone.get("CheckpointData", "summaryText").toString());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(511);

        // With the server stopped, the same two menu items end on 522 and 525 instead of 521 and
        // 524.
        server.stop();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(519);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(522);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(511);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(525);
    }

    @Test
    public void aRequestCancelledOrUnansweredShowsTheErrorScreen() throws Exception {
        loggedInMenu("CNG");
        server.stop();
        // A server that takes the request and never answers.
        ServerSocket silent = new ServerSocket(server.port());
        try {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SOFT_LEFT);
            Phone.awaitScreen(511);
            Phone.press(Phone.SOFT_LEFT);
            Phone.awaitScreen(516);
            // The first wait is cancelled with the right soft key after a second; the second is
            // left to run out on its own.
            Thread.sleep(1000);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.awaitScreen(510);
            Phone.press(Phone.SOFT_LEFT);
            Phone.awaitScreen(511);
            Phone.press(Phone.SOFT_LEFT);
            Phone.awaitScreen(516);
            long start = System.currentTimeMillis();
            // Polls every 100 ms; the error screen 510 must come after more than 19 s and within
            // 30 s.
            while (Phone.getInt("Hud", "screenId") != 510) {
                assertTrue(System.currentTimeMillis() - start < 30000);
                Thread.sleep(100);
            }
            assertTrue(System.currentTimeMillis() - start > 19000);
            Phone.press(Phone.SOFT_LEFT);
            Phone.awaitScreen(511);
        } finally {
            silent.close();
        }
    }

    @Test
    public void aGuestSendsNoScoreAndKeepsLocalSaves() throws Exception {
        server = new CommunityServer(0, new String[0]);
        Phone.boot(jad(server.port(), "CNG"));
        Phone.awaitScreen(19);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(502);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 2);
        Phone.press('5');
        Phone.awaitScreen(3);
        // The guest choice on 502 still sets loggedIn.
        assertTrue(((Boolean) Phone.get("CheckpointData", "loggedIn")).booleanValue());
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("GameCanvas", "gameState", 5);
        // The score is set directly before the cheat. The checks then expect it in GameCanvas's
        // saved fields, with CheckpointData.savedScore still 0.
        Phone.set("LevelScene", "score", Integer.valueOf(300));
        Phone.cheat("5455");
        Phone.awaitScreen(3);
        assertEquals(300, Phone.getInt("GameCanvas", "savedScore"));
        assertEquals(4, Phone.getInt("GameCanvas", "savedCheckpoint"));
        assertEquals(0, Phone.getInt("CheckpointData", "savedScore"));
    }

    @Test
    public void languageChangeReachesTheServerAndTheCheatForgetsTheName() throws Exception {
        loggedInMenu("IPC");
        // EN is the language ServerBase starts with; the option change below makes it FR.
        assertEquals("EN", Phone.get("ServerBase", "language"));
        // IPC: community, play, options.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitScreen(5);
        assertEquals("FR", Phone.get("ServerBase", "language"));

        assertEquals("Tester", Phone.call("CheckpointData", "readSavedName"));
        Phone.cheat("6263");
        // Waits 300 ms after the cheat before the stored name is read again.
        Thread.sleep(300);
        assertNull(Phone.call("CheckpointData", "readSavedName"));
        Phone.restart();
        Phone.awaitScreen(19);
        Phone.press(Phone.SOFT_RIGHT);
        // Without a stored name the boot passes through 500 before it reaches 504.
        Phone.awaitScreen(500);
        Phone.awaitScreen(504);
    }
}
