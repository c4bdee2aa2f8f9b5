/*
 * Runs server requests on one background thread so callers return at once. Each public request
 * method appends one element to each of four parallel Vectors under the instance lock and then
 * notifies. Elements at the same position in all four Vectors form one request, so they are always
 * added and removed together. The worker started by the constructor takes requests oldest first,
 * releases the lock, calls ServerApi or a private fetch helper for the opcode, and reports through
 * the CheckpointData callback unless stop() has been called. ServerBase is initialised before the
 * worker starts, so the first request finds it ready.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Serializes network I/O so the game loop never blocks:
 *   1. Game enqueues a request + a CheckpointData callback.
 *   2. Background thread dequeues, calls ServerApi, fires the callback.
 */
public final class RequestQueue implements Runnable
{
    /**
     * run compares opcodes with ==, which works because only these exact Integer instances are
     * enqueued; a new Integer of the same value would not match.
     */
    private static final Integer TYPE_GET_SCORE       = new Integer(-1);
    private static final Integer TYPE_GET_NICKNAME    = new Integer(-2);
    private static final Integer TYPE_SET_NICKNAME    = new Integer(-3);
    private static final Integer TYPE_RATE_GAME       = new Integer(-4);
    private static final Integer TYPE_RECOMMEND       = new Integer(-5);
    private static final Integer TYPE_SET_PROP        = new Integer(-6);
    private static final Integer TYPE_USER_STATS      = new Integer(-7);
    private static final Integer TYPE_ADD_SCORE       = new Integer(-8);

    private Vector requestTypes     = new Vector();   // Integer opcode
    private Vector callbacks        = new Vector();   // CheckpointData
    private Vector payloads         = new Vector();   // String payload
    private Vector requestIds       = new Vector();   // Integer sequential ID

    private volatile boolean stopped = false;
    /**
     * Static, so IDs count up across all instances; the pre-increment makes the first ID 1.
     */
    private static int requestCounter = 0;

    /**
     * A null optionalUrl selects ServerBase's one-argument init; the worker starts at once and
     * waits for the first request.
     */
    public RequestQueue(MIDlet midlet, String optionalUrl)
    {
        if (optionalUrl == null)
        {
            ServerBase.init(midlet);
        }
        else
        {
            ServerBase.init(midlet, optionalUrl);
        }

        Thread worker = new Thread(this);
        worker.start();
    }

    /**  Queue a score submission. Returns the request ID. */
    public final synchronized int submitScore(int score, String nickname, String category, CheckpointData callback)
    {
        requestTypes.addElement(TYPE_ADD_SCORE);
        callbacks.addElement(callback);
        if (nickname == null) nickname = "";
        // Score 1200 and nickname "ace" give "1200|ace", or "1200|ace|weekly" with a category; a
        // null nickname gives "1200|".
        String key = String.valueOf(score) + "|" + nickname;
        if (category != null) key = key + "|" + category;
        payloads.addElement(key);
        requestIds.addElement(new Integer(++requestCounter));
        notify();
        // Read while still holding the lock, so this is the ID just queued.
        return requestCounter;
    }

    /**  Queue a leaderboard fetch. */
    public final synchronized void requestHighScores(String category, int mode, CheckpointData callback)
    {
        requestTypes.addElement(TYPE_GET_SCORE);
        callbacks.addElement(callback);
        if (category == null) category = "";
        // A null category and mode 2 give "|2".
        payloads.addElement(category + "|" + String.valueOf(mode));
        requestIds.addElement(new Integer(++requestCounter));
        notify();
    }

    /**  Queue a nickname lookup. */
    public final synchronized void requestNickname(CheckpointData callback)
    {
        requestTypes.addElement(TYPE_GET_NICKNAME);
        callbacks.addElement(callback);
        payloads.addElement(null);
        requestIds.addElement(new Integer(++requestCounter));
        notify();
    }

    /**  Queue a user registration. */
    public final synchronized void requestSetProp(String value, String pin, CheckpointData callback)
    {
        requestTypes.addElement(TYPE_SET_PROP);
        callbacks.addElement(callback);
        String key = value;
        // Stored as "value|pin", or the value alone when pin is null.
        if (pin != null) key = key + "|" + pin;
        payloads.addElement(key);
        requestIds.addElement(new Integer(++requestCounter));
        notify();
    }

    /**  Queue a game rating. */
    public final synchronized void requestRateGame(int rating, String comment, CheckpointData callback)
    {
        requestTypes.addElement(TYPE_RATE_GAME);
        callbacks.addElement(callback);
        String key = Integer.toString(rating);
        // Rating 4 with comment "fun" gives "4|fun"; without a comment, just "4".
        if (comment != null) key = key + "|" + comment;
        payloads.addElement(key);
        requestIds.addElement(new Integer(++requestCounter));
        notify();
    }

    /**  Queue a fetch of recommended games. */
    public final synchronized void requestRecommendations(CheckpointData callback)
    {
        requestTypes.addElement(TYPE_RECOMMEND);
        callbacks.addElement(callback);
        payloads.addElement(null);
        requestIds.addElement(new Integer(++requestCounter));
        notify();
    }

    /**
     * The flag is set before notifying, and notify needs the monitor. A waiting worker wakes and
     * returns; a busy worker finishes its network call without callbacks and leaves at the loop
     * top. Requests still queued never run.
     */
    public final void stop()
    {
        stopped = true;
        synchronized (this)
        {
            notify();
        }
    }

    public final void run()
    {
        while (!stopped)
        {
            Integer type;
            CheckpointData cb;
            String payload;

            synchronized (this)
            {
                // A loop rather than an if, so a wake from stop or an interrupt rechecks both the
                // queue and the flag.
                while (requestTypes.size() == 0)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                    // Returning here ends the thread even while the queue is empty.
                    if (stopped) return;
                }
                // The head is read from all four Vectors and removed from all four, keeping them
                // in step.
                type    = (Integer)         requestTypes.elementAt(0);
                cb      = (CheckpointData)  callbacks.elementAt(0);
                payload = (String)          payloads.elementAt(0);
                int id  = ((Integer)        requestIds.elementAt(0)).intValue();
                requestTypes.removeElementAt(0);
                callbacks.removeElementAt(0);
                payloads.removeElementAt(0);
                requestIds.removeElementAt(0);
            }

            // The network calls run outside the lock, so producers are never blocked by I/O.
            // Callbacks are skipped once stop() has been called.
            // A request that throws is dropped here, so the worker goes on with the next one; a
            // screen waiting for it shows the timeout error.
            try
            {
                if (type == TYPE_GET_SCORE)
                {
                    prefetchNickname(cb);
                    // "|2" splits into name "" and scoreType 2; the name goes as getHighScore's
                    // third argument and 10 entries are requested.
                    int sep         = payload.indexOf("|");
                    String name     = payload.substring(0, sep);
                    int scoreType   = Integer.parseInt(payload.substring(sep + 1));
                    DataInputStream in = ServerApi.getHighScore(scoreType, 10, name);

                    if (in != null)
                    {
                        TableReader reader = new TableReader();
                        // A load result above -1 means the table was read, and the reader is
                        // handed to the callback.
                        if (reader.load(in) > -1 && !stopped)
                        {
                            cb.onHighScoresLoaded(reader);
                        }
                        else if (!stopped)
                        {
                            cb.onHighScoresFailed();
                        }
                    }
                    else if (!stopped)
                    {
                        cb.onHighScoresFailed();
                    }
                }
                else if (type == TYPE_GET_NICKNAME)
                {
                    StringBuffer nick = new StringBuffer();
                    int result = ServerApi.lookupUserProp("nickname", nick);
                    if (!stopped)
                    {
                        // A positive result means the nickname was found; any other code is passed
                        // to the failure callback.
                        if (result > 0)
                        {
                            cb.onNicknameLoaded(nick.toString());
                        }
                        else
                        {
                            cb.onNicknameFailed(result);
                        }
                    }
                }
                else if (type == TYPE_SET_NICKNAME)
                {
                    // No callback is made for this opcode.
                    ServerApi.setUserProp("nickname", payload);
                }
                else if (type == TYPE_RECOMMEND)
                {
                    prefetchNickname(cb);
                    Vector suggestions = fetchRecommendedGames();
                    if (!stopped)
                    {
                        // The helper returns null on any network or protocol error; an empty
                        // Vector still counts as loaded.
                        if (suggestions != null)
                        {
                            cb.onRecommendationsLoaded(suggestions);
                        }
                        else
                        {
                            cb.onRecommendationsFailed();
                        }
                    }
                }
                else if (type == TYPE_USER_STATS)
                {
                    prefetchNickname(cb);
                    Hashtable stats = fetchUserStats(payload);
                    if (!stopped && stats != null && stats.size() != 0)
                    {
                        if (payload.equals("") || payload == null)
                        {

                        }
                        else if (payload.equals("GLOBAL_VIEW"))
                        {

                        }
                        else
                        {

                        }
                    }
                }
                else if (type == TYPE_ADD_SCORE)
                {
                    prefetchNickname(cb);
                    StringBuffer msg = new StringBuffer();
                    // "1200|ace|weekly" gives sep1 4 and sep2 8, so score 1200, name "ace" and
                    // check "weekly"; for "1200|ace", sep2 is -1 and check stays null.
                    int sep1    = payload.indexOf("|");
                    int sep2    = payload.indexOf("|", sep1 + 1);
                    int score   = Integer.parseInt(payload.substring(0, sep1));
                    String name = null;
                    String check = null;
                    if (sep2 != -1)
                    {
                        name  = payload.substring(sep1 + 1, sep2);
                        check = payload.substring(sep2 + 1);
                    }
                    else
                    {
                        name = payload.substring(sep1 + 1);
                    }
                    int result = ServerApi.addHighScore(score, name, check, msg);
                    if (!stopped)
                    {
                        // addHighScore returns -1 when no result was read, so a result of 0 counts
                        // as success.
                        if (result >= 0)
                        {
                            cb.onScoreSubmitted(msg.toString());
                        }
                        else
                        {
                            cb.onScoreSubmitFailed();
                        }
                    }
                }
                else if (type == TYPE_SET_PROP)
                {
                    // Using lastIndexOf makes the pin the text after the final bar; with no bar,
                    // pin stays null and registerUser sends the value alone.
                    int sep      = payload.lastIndexOf('|');
                    String value = payload;
                    String pin   = null;
                    if (sep >= 0)
                    {
                        value = payload.substring(0, sep);
                        pin   = payload.substring(sep + 1);
                    }
                    StringBuffer msg = new StringBuffer();
                    int result       = ServerApi.registerUser(value, pin, msg);
                    if (!stopped)
                    {
                        // The server message reaches the callback on both success and failure,
                        // together with the result code on failure.
                        String serverMsg = msg.toString();
                        if (result > 0)
                        {
                            cb.onUserRegistered(serverMsg);
                        }
                        else
                        {
                            cb.onUserRegisterFailed(serverMsg, result);
                        }
                    }
                }
                else if (type == TYPE_RATE_GAME)
                {
                    prefetchNickname(cb);
                    String extra = null;
                    int stars    = 0;
                    // "4|fun" gives stars 4 and extra "fun"; "4" leaves extra null, so rateGame
                    // sends the rating alone.
                    int sep      = payload.indexOf("|");
                    if (sep != -1)
                    {
                        stars = Integer.parseInt(payload.substring(0, sep));
                        extra = payload.substring(sep + 1);
                    }
                    else
                    {
                        stars = Integer.parseInt(payload);
                    }
                    int result = ServerApi.rateGame(stars, extra);
                    if (!stopped)
                    {
                        // rateGame returns 0 on error, so only a positive result counts as
                        // success.
                        if (result > 0)
                        {
                            cb.onGameRated();
                        }
                        else
                        {
                            cb.onGameRateFailed();
                        }
                    }
                }
            }
            catch (RuntimeException e)
            {
            }
        }
    }

    /**  Fetch raw user-stats key/value pairs. Returns null on error. */
    private static Hashtable fetchUserStats(String nickname)
    {
        HttpConnection conn  = null;
        DataInputStream in   = null;
        DataOutputStream out = null;
        Hashtable result     = null;
        try
        {
            // The request is a writeUTF name followed by the argument; the reply is an int code,
            // and a positive code is followed by a count and that many key and value UTF pairs.
            conn = ServerBase.open();
            out  = ServerBase.openOutput(conn, 1);
            out.writeUTF("M7GetUserStats");
            out.writeUTF(nickname);
            in     = ServerBase.openInput(conn);
            int rc = in.readInt();
            if (rc > 0)
            {
                int count = in.readInt();
                // A negative count is thrown as an IOException so the catch block returns null
                // instead of building a table.
                if (count < 0) throw new IOException();
                result    = new Hashtable();
                for (int i = 0; i < count; ++i)
                {
                    // A repeated key keeps the later value, since Hashtable.put replaces it.
                    result.put(in.readUTF(), in.readUTF());
                }
            }
        }
        catch (Exception ignored)
        {
            // Any exception, including one during stream setup, discards pairs already read.
            result = null;
        }
        finally
        {
            // Streams close before the connection, and each close error is ignored so the rest
            // still close.
            if (out  != null) try { out.close();  } catch (IOException e) {}
            if (in   != null) try { in.close();   } catch (IOException e) {}
            if (conn != null) try { conn.close(); } catch (IOException e) {}
        }
        // A non-positive code also returns null, because result is never assigned.
        return result;
    }

    /**  Fetch recommended game names from server. Returns null on error. */
    private static Vector fetchRecommendedGames()
    {
        HttpConnection conn  = null;
        DataInputStream in   = null;
        DataOutputStream out = null;
        Vector result        = null;
        try
        {
            conn = ServerBase.open();
            out  = ServerBase.openOutput(conn, 1);
            // Same exchange as fetchUserStats, but the request carries no argument and the reply
            // is a list of single UTF strings.
            out.writeUTF("M7RecommendGame");
            in     = ServerBase.openInput(conn);
            int rc = in.readInt();
            if (rc > 0)
            {
                // A count of 0 yields an empty Vector, which run reports as loaded.
                int count = in.readInt();
                if (count < 0) throw new IOException();
                result    = new Vector();
                for (int i = 0; i < count; ++i)
                {
                    result.addElement(in.readUTF());
                }
            }
        }
        catch (Exception ignored)
        {
            result = null;
        }
        finally
        {
            if (out  != null) try { out.close();  } catch (IOException e) {}
            if (in   != null) try { in.close();   } catch (IOException e) {}
            if (conn != null) try { conn.close(); } catch (IOException e) {}
        }
        return result;
    }

    /**  Looks up the user's nickname on the server; the result is not passed to the callback. */
    private void prefetchNickname(CheckpointData cb)
    {
        StringBuffer nick = new StringBuffer();
        // An extra network round trip made before the main request for every opcode that calls
        // this method.
        int result        = ServerApi.lookupUserProp("nickname", nick);
        if (!stopped && result > 0)
        {
            nick.toString();
        }
    }
}
