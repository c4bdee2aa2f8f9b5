package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

/**
 * High-level wrappers around the server API.
 * Each method opens a connection, sends the request, and returns the result.
 */
public final class ServerApi extends ServerBase
{
    /**
     * Submits a score to the leaderboards.
     *
     * @param score     numeric score
     * @param nickname  player nickname (null is sent as an empty string)
     * @param checkData optional extra value (null is sent as an empty string)
     * @param outMessage optional buffer for server response text
     * @return server result code, or -1 if none was read
     */
    public static int addHighScore(int score, String nickname, String checkData, StringBuffer outMessage)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = -1;
        try
        {
            conn = open();
            // Every call writes a command string, then its arguments. The server's reply starts
            // with an int result code.
            out = openOutput(conn, 1);
            out.writeUTF("addHighScore");
            out.writeInt(score);
            if (nickname == null) nickname = "";
            out.writeUTF(nickname);
            // Null values are sent as "" so the field count stays fixed for the server.
            out.writeUTF(checkData == null ? "" : checkData);
            in = openInput(conn);
            result = in.readInt();
            if (outMessage != null)
            {
                outMessage.append(in.readUTF());
            }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Fetches a leaderboard and returns the raw stream for TableReader.
     *
     * @param positionBase  request mode
     * @param maxPlayers    number of entries requested
     * @param nickname      player nickname (null is sent as an empty string)
     * @return DataInputStream ready for TableReader, or null on error
     */
    public static DataInputStream getHighScore(int positionBase, int maxPlayers, String nickname)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try
        {
            conn = open();
            out = openOutput(conn, 1);
            out.writeUTF("getHighScore");
            out.writeInt(positionBase);
            out.writeInt(maxPlayers);
            if (nickname == null) nickname = "";
            out.writeUTF(nickname);
            in = openInput(conn);
            // A negative code means no table follows. in is closed and set to null so that null is
            // what gets returned.
            if (in.readInt() < 0)
            {
                in.close();
                in = null;
            }
        }
        catch (Exception ignored)
        {
            // On failure every stream is closed here, and out and conn are set to null so the
            // finally block does not close them again.
            closeAll(in, out, conn);
            out = null;
            conn = null;
            return null;
        }
        finally
        {
            // in is left open on success, because the caller reads the table from it after this
            // method returns.
            closeAll(null, out, conn);
        }
        return in;
    }

    /**
     * Looks up a user property by class name.
     *
     * @param propClass  property class (e.g. "nickname")
     * @param outValue   optional buffer filled with the property value
     * @return server result code, or 0 if none was read
     */
    public static int lookupUserProp(String propClass, StringBuffer outValue)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = open();
            out = openOutput(conn, 1);
            out.writeUTF("LookupUserProp");
            out.writeUTF(propClass);
            in = openInput(conn);
            result = in.readInt();
            if (outValue != null)
            {
                outValue.append(in.readUTF());
            }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Sets a user property by class name.
     *
     * @param propClass  property class
     * @param value      property value
     * @return server result code, or 0 on error
     */
    public static int setUserProp(String propClass, String value)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = open();
            out = openOutput(conn, 1);
            out.writeUTF("SetUserProp");
            out.writeUTF(propClass);
            out.writeUTF(value);
            in = openInput(conn);
            result = in.readInt();
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Posts a game rating to the server.
     *
     * @param rating      rating value
     * @param displayName optional extra value, only sent when not null
     * @return server result code, or 0 on error
     */
    public static int rateGame(int rating, String displayName)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = open();
            out = openOutput(conn, 1);
            out.writeUTF("RATEGAME");
            out.writeInt(rating);
            // The field is left out entirely when displayName is null, so the server must tell the
            // two forms apart by request length.
            if (displayName != null)
            {
                out.writeUTF(displayName);
            }
            in = openInput(conn);
            result = in.readInt();
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Registers a nickname with the server.
     *
     * @param nickname  requested nickname
     * @param pin       optional PIN, only sent when not null
     * @param outMsg    buffer filled with server message string
     * @return server result code, or 0 if none was read
     */
    public static int registerUser(String nickname, String pin, StringBuffer outMsg)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = open();
            out = openOutput(conn, 1);
            out.writeUTF("REGISTERUSER");
            out.writeUTF(nickname);
            if (pin != null)
            {
                out.writeUTF(pin);
            }
            in = openInput(conn);
            result = in.readInt();
            // outMsg must not be null. A null buffer throws inside the try, which drops the result
            // code already read.
            outMsg.append(in.readUTF());
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            closeAll(in, out, conn);
        }
        return result;
    }
}
