package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the operator community server (a game's server, not rebuilt): a small HTTP server
 * on this machine that reads each request as ServerBase writes it (a number, the language, the
 * command and its arguments) and answers the commands that ServerApi and RequestQueue send. It
 * keeps what it is told in memory: the registered nickname, the scores sent and the ratings. The
 * games it recommends are the names given on its command line.
 *
 * java -cp target/classes server.CommunityServer PORT [GAME ...]
 */
public final class CommunityServer implements HttpHandler
{
    private final String[] games;
    private final HttpServer http;
    private String nickname;
    private final Vector scoreNames = new Vector();
    private final Vector scores = new Vector();
    private final Vector ratings = new Vector();

    public CommunityServer(int port, String[] games) throws IOException
    {
        this.games = games;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        String[] games = new String[args.length - 1];
        System.arraycopy(args, 1, games, 0, games.length);
        CommunityServer server = new CommunityServer(Integer.parseInt(args[0]), games);
        System.out.println("community server on http://localhost:" + server.port() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readAll(exchange.getRequestBody())));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        in.readInt();
        in.readUTF();
        String command = in.readUTF();
        synchronized (this)
        {
            answer(command, in, out);
        }
        byte[] body = reply.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private void answer(String command, DataInputStream in, DataOutputStream out) throws IOException
    {
        if (command.equals("LookupUserProp"))
        {
            in.readUTF();
            // -40: no nickname has been registered yet.
            out.writeInt(nickname == null ? -40 : 1);
            out.writeUTF(nickname == null ? "" : nickname);
        }
        else if (command.equals("SetUserProp"))
        {
            in.readUTF();
            nickname = in.readUTF();
            out.writeInt(1);
        }
        else if (command.equals("REGISTERUSER"))
        {
            String name = in.readUTF();
            String pin = in.available() > 0 ? in.readUTF() : null;
            if (name.trim().length() < 3)
            {
                out.writeInt(-40);
                out.writeUTF("A name has 3 letters or more.");
            }
            else if (pin != null && !isPin(pin))
            {
                out.writeInt(-45);
                out.writeUTF("A PIN is 4 digits.");
            }
            else
            {
                nickname = name;
                out.writeInt(1);
                out.writeUTF("Welcome, " + name + "!");
            }
        }
        else if (command.equals("addHighScore"))
        {
            int score = in.readInt();
            String name = in.readUTF();
            in.readUTF();
            if (name.length() == 0) name = nickname == null ? "Player" : nickname;
            int place = insert(name, score);
            out.writeInt(place);
            out.writeUTF("Your score of " + score + " is number " + place + ".");
        }
        else if (command.equals("getHighScore"))
        {
            in.readInt();
            int max = in.readInt();
            int count = Math.min(max, scores.size());
            out.writeInt(1);
            out.writeUTF("scores");
            out.writeInt(0);
            out.writeInt(place(nickname));
            out.writeInt(0);
            out.writeInt(count);
            for (int i = 0; i < count; i++)
            {
                out.writeInt(i + 1);
                out.writeUTF((String) scoreNames.elementAt(i));
                out.writeInt(((Integer) scores.elementAt(i)).intValue());
                out.writeUTF("");
            }
        }
        else if (command.equals("RATEGAME"))
        {
            ratings.addElement(new Integer(in.readInt()));
            out.writeInt(ratings.size());
        }
        else if (command.equals("M7RecommendGame"))
        {
            out.writeInt(1);
            out.writeInt(games.length);
            for (int i = 0; i < games.length; i++)
            {
                out.writeUTF(games[i]);
            }
        }
        else if (command.equals("M7GetUserStats"))
        {
            String name = in.readUTF();
            out.writeInt(1);
            out.writeInt(2);
            out.writeUTF("place");
            out.writeUTF(String.valueOf(place(name)));
            out.writeUTF("ratings");
            out.writeUTF(String.valueOf(ratings.size()));
        }
        else
        {
            out.writeInt(-1);
        }
    }

    // Scores are kept best first; returns the 1-based place of the new one.
    private int insert(String name, int score)
    {
        int i = 0;
        while (i < scores.size() && ((Integer) scores.elementAt(i)).intValue() >= score)
        {
            i++;
        }
        scores.insertElementAt(new Integer(score), i);
        scoreNames.insertElementAt(name, i);
        return i + 1;
    }

    // The best place of a name in the table, 0 when it has none.
    private int place(String name)
    {
        int i = scoreNames.indexOf(name);
        return i + 1;
    }

    private static boolean isPin(String pin)
    {
        if (pin.length() != 4) return false;
        for (int i = 0; i < 4; i++)
        {
            if (pin.charAt(i) < '0' || pin.charAt(i) > '9') return false;
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
