package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
    private static String language = "EN";

    public static void init(MIDlet midlet)
    {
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
        conn.setRequestMethod(HttpConnection.POST);
        DataOutputStream out = conn.openDataOutputStream();
        out.writeInt(number);
        out.writeUTF(language);
        return out;
    }

    public static DataInputStream openInput(HttpConnection conn) throws IOException
    {
        return conn.openDataInputStream();
    }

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
