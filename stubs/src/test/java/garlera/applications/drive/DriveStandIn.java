package garlera.applications.drive;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google Drive's server (API v2), which cannot be reached here: a small HTTP server on the
 * loopback address that keeps the account's files in a local folder and answers the calls the Drive client
 * makes for DriveTransferTask: list by parent (and title), get, download, insert a folder, resumable insert
 * and update of a file. A file's id is its path below the folder (URL-safe Base64); the folder is "root".
 * Calls without a bearer token are refused (401); a folder holds one file of a name, so an insert onto an
 * existing name is refused (409) where Drive would add a second file. The system property
 * "planmaker.driveRootUrl" = rootUrl() points the app's Drive client at it.
 */
public final class DriveStandIn implements HttpHandler
{
  static final String FOLDER = "application/vnd.google-apps.folder";
  // "'<id>' in parents [and title contains '<x>'] and trashed = false", the two queries the app sends
  static final Pattern QUERY = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents(?: and title contains '((?:[^'\\\\]|\\\\.)*)')? and trashed = false");

  final java.io.File home;
  final HttpServer server;
  final JsonFactory json = new JacksonFactory();
  final Map<String, java.io.File> uploads = new HashMap<>();
  int sessions = 0;

  public DriveStandIn(java.io.File home) throws IOException
  {
    this.home = home;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this);
    server.start();
  }

  public String rootUrl()
  {
    return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
  }

  public void stop()
  {
    server.stop(0);
  }

  String id(java.io.File f)
  {
    return f.equals(home) ? "root" : Base64.getUrlEncoder().withoutPadding()
      .encodeToString(home.toPath().relativize(f.toPath()).toString().getBytes(StandardCharsets.UTF_8));
  }

  java.io.File file(String id) throws FileNotFoundException
  {
    java.io.File f = id.equals("root") ? home : new java.io.File(home, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
    if (!f.exists())
      throw new FileNotFoundException(id);
    return f;
  }

  File metadata(java.io.File f, String host)
  {
    File m = new File().setId(id(f)).setTitle(f.getName()).setModifiedDate(new DateTime(f.lastModified()));
    if (f.isDirectory())
      return m.setMimeType(FOLDER);
    String type = URLConnection.guessContentTypeFromName(f.getName());
    return m.setMimeType(type != null ? type : "application/octet-stream").setFileSize(f.length())
      .setDownloadUrl("http://" + host + "/download/" + m.getId());
  }

  @Override
  public synchronized void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
    String host = exchange.getRequestHeaders().getFirst("Host");
    Map<String, String> query = new HashMap<>();
    if (exchange.getRequestURI().getRawQuery() != null)
      for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
        query.put(URLDecoder.decode(pair.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), "UTF-8"));
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    InputStream body = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
      ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
    try
    {
      if (auth == null || !auth.startsWith("Bearer "))
        send(exchange, 401, error(401, "Login Required"));
      else if (path.startsWith("/download/"))
        send(exchange, 200, Files.readAllBytes(file(path.substring(10)).toPath()));
      else if (path.equals("/drive/v2/files") && method.equals("GET"))
        send(exchange, 200, new FileList().setItems(list(query.get("q"), host)));
      else if (path.startsWith("/drive/v2/files/") && method.equals("GET"))
        send(exchange, 200, metadata(file(path.substring(16)), host));
      else if (path.equals("/drive/v2/files") && method.equals("POST"))
      {
        java.io.File folder = target(json.fromInputStream(body, File.class));
        if (folder.mkdir())
          send(exchange, 200, metadata(folder, host));
        else
          send(exchange, 409, error(409, "Exists: " + folder.getName()));
      }
      else if (path.startsWith("/upload/drive/v2/files") && query.containsKey("upload_id"))
      {
        java.io.File f = uploads.remove(query.get("upload_id"));
        Files.copy(body, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        send(exchange, 200, metadata(f, host));
      }
      else if (path.startsWith("/upload/drive/v2/files"))
      {
        // a resumable session: insert (POST) into the parent, or update (PUT) the file of the id
        File m = json.fromInputStream(body, File.class);
        java.io.File f = method.equals("POST") ? target(m) : file(path.substring(23));
        if (method.equals("POST") && f.exists())
        {
          send(exchange, 409, error(409, "Exists: " + f.getName()));
          return;
        }
        String session = "" + ++sessions;
        uploads.put(session, f);
        exchange.getResponseHeaders().set("Location", "http://" + host + path + "?uploadType=resumable&upload_id=" + session);
        send(exchange, 200, null);
      }
      else
        send(exchange, 404, error(404, "Not Found"));
    }
    catch (FileNotFoundException e)
    {
      send(exchange, 404, error(404, "File not found: " + e.getMessage()));
    }
  }

  java.io.File target(File m) throws FileNotFoundException
  {
    return new java.io.File(file(m.getParents() == null ? "root" : m.getParents().get(0).getId()), m.getTitle());
  }

  /** Drive's title "contains" matches the start of the title, in any case. */
  List<File> list(String q, String host) throws FileNotFoundException
  {
    Matcher m = QUERY.matcher(q);
    if (!m.matches())
      throw new FileNotFoundException(q);
    String title = m.group(2) == null ? "" : m.group(2).replaceAll("\\\\(.)", "$1").toLowerCase(java.util.Locale.ROOT);
    java.io.File[] children = file(m.group(1).replaceAll("\\\\(.)", "$1")).listFiles();
    Arrays.sort(children);
    List<File> items = new ArrayList<>();
    for (java.io.File child : children)
      if (child.getName().toLowerCase(java.util.Locale.ROOT).startsWith(title))
        items.add(metadata(child, host));
    return items;
  }

  static Map<String, Object> error(int code, String message)
  {
    Map<String, Object> body = new HashMap<>();
    body.put("code", code);
    body.put("message", message);
    return java.util.Collections.singletonMap("error", body);
  }

  void send(HttpExchange exchange, int status, Object body) throws IOException
  {
    byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : json.toByteArray(body);
    if (body != null && !(body instanceof byte[]))
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
