package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Connections to the operator community server. The address comes from the JAD property
 * UNITYSERVERURL; every request is a POST whose body starts with a number and the language,
 * followed by the command that ServerApi writes.
 */
public class ServerBase
{
    private static String serverUrl;
    /**
     * Stays EN until init is given a language.
     */
    private static String language = "EN";

    public static void init(MIDlet midlet)
    {
        // getAppProperty gives null when the JAD lacks the property.
        serverUrl = midlet.getAppProperty("UNITYSERVERURL");
    }

    public static void init(MIDlet midlet, String newLanguage)
    {
        init(midlet);
        language = newLanguage;
    }

    public static HttpConnection open() throws IOException
    {
        return (HttpConnection) Connector.open(serverUrl);
    }

    public static DataOutputStream openOutput(HttpConnection conn, int number) throws IOException
    {
        // The method has to be set before the output stream opens. Every body starts with the
        // number and the language.
        conn.setRequestMethod(HttpConnection.POST);
        DataOutputStream out = conn.openDataOutputStream();
        out.writeInt(number);
        out.writeUTF(language);
        return out;
    }

    /**
     * The reply is read whole: ServerApi.getHighScore closes the connection before its caller
     * reads the table, and MicroEmulator ends a connection's streams when it is closed.
     */
    public static DataInputStream openInput(HttpConnection conn) throws IOException
    {
        InputStream in = conn.openInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[256];
            int n;
            // The whole reply is held in memory, so it can still be read after closeAll.
            while ((n = in.read(buffer)) > 0)
            {
                reply.write(buffer, 0, n);
            }
        }
        finally
        {
            // Closed even when a read throws.
            in.close();
        }
        return new DataInputStream(new ByteArrayInputStream(reply.toByteArray()));
    }

    /**
     * Each close is tried on its own, so one that throws doesn't keep the rest open; null
     * arguments are skipped.
     */
    public static void closeAll(DataInputStream in, DataOutputStream out, HttpConnection conn)
    {
        try
        {
            if (out != null) out.close();
        }
        catch (IOException e)
        {
        }
        try
        {
            if (in != null) in.close();
        }
        catch (IOException e)
        {
        }
        try
        {
            if (conn != null) conn.close();
        }
        catch (IOException e)
        {
        }
    }
}
