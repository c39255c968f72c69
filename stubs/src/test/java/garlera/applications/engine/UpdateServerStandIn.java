package garlera.applications.engine;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// ***** UPDATE SERVER STAND-IN *****
//
// A stand-in for the vendor's update and newsletter server (cgi-local/update.py), on this machine's
// loopback at a free port. It takes the form POST of UpdateUtils.sendUpdateRequest (name, email,
// country), keeps each sign-up and answers 200, or 400 when a field is missing or the address has no @.
// start() points the app at it through the setting planmaker.update.url.

public final class UpdateServerStandIn
{
  private static HttpServer server;
  private static final List<Map<String, String>> signUps = new ArrayList<>();

  public static synchronized void start() throws IOException
  {
    signUps.clear();
    if (server == null)
    {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/cgi-local/update.py", exchange ->
      {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        // The form is decoded in the character set its Content-Type names, or else in ISO-8859-1
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
        for (String pair : body.split("&"))
        {
          String[] nameValue = pair.split("=", 2);
          if (nameValue.length == 2)
            fields.put(URLDecoder.decode(nameValue[0], charset), URLDecoder.decode(nameValue[1], charset));
        }
        boolean valid = "POST".equals(exchange.getRequestMethod()) && !fields.getOrDefault("name", "").isEmpty()
          && fields.getOrDefault("email", "").contains("@") && !fields.getOrDefault("country", "").isEmpty();
        if (valid)
          synchronized (UpdateServerStandIn.class)
          {
            signUps.add(fields);
          }
        byte[] answer = (valid ? "OK" : "Bad request").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(valid ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody())
        {
          out.write(answer);
        }
      });
      server.start();
    }
    System.setProperty("planmaker.update.url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/cgi-local/update.py");
  }

  /** The sign-ups received, each its form fields in order. */
  public static synchronized List<Map<String, String>> signUps()
  {
    return new ArrayList<>(signUps);
  }
}
