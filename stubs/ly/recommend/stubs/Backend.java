/*
 * STAND-IN for the app's servers (the account, content, post, render and Valentine services
 * and the Facebook Graph API). Not part of the app: a small local program that answers every
 * URL the app calls, from a data file plus the request, so that runs and tests need no network.
 *
 * Settings (system properties):
 *   backend.data      data file (JSON), default stubs/backend-data.json
 *   backend.address   address to listen on, default 127.0.0.1; "auto" takes the first of
 *                     127.0.0.1 .. 127.0.0.60 where all ports are free (parallel runs)
 *   backend.hostsOut  if set, start() writes a hosts file there naming every host below at
 *                     the address it listens on (point -Djdk.net.hosts.file at it)
 *   backend.tls       folder of the generated TLS files, default target/backend-tls
 *   backend.today     yyyy-MM-dd taken as "today" for the data's relative dates (default: now)
 * Run with: -Djdk.net.hosts.file=stubs/hosts (every host name -> 127.0.0.1)
 *   -Djavax.net.ssl.trustStore=target/backend-tls/truststore.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit
 * start() creates the key store (server.p12) and trust store (truststore.p12, password
 * "changeit") with keytool when missing, and sets the two trust store properties itself when
 * they are unset (this works if no TLS connection was made before). Delete the folder to renew.
 *
 * Ports: 3000, 4000, 5013, 5014 (HTTP), 443 (HTTPS), 80 (HTTP, images only). Images: every
 * GET of a path ending .png/.jpg/.jpeg/.gif, or /<id>/picture, on any port and host, answers
 * a generated PNG of one colour derived from the path (size: w/h or width/height params).
 * Replies are one line of JSON. Posts answer success "10" (posted) / "11" (queued) / "0".
 *
 * Endpoints (GET unless said; "uid" is the Facebook user id):
 *  :3000 (api.backend.example, api.service.example, api.birthdays.example, api.topics.example,
 *         api.vday-service.example; paths mean the same on every host)
 *   /isGuest?user_id                 {"guest":bool}  true until the account exists
 *   /processUser?access_token&version&timezone&device&ip
 *                                    {"success":"1","id":recoId,"tracking_url":url} | {"success":"0"}
 *   /trackUser?id=recoId             {"status":"processing"} on the first poll, then "completed"
 *   /getUserInfo?user_id             {"success":"1","id":recoId,"user_id","name","access_token",
 *                                     "registered":bool} | {"success":"0"}
 *   /updateUserInfo?access_token&... {"success":"1"|"0"}
 *   /getEvents?user_id&type=list     [{"event_name","event_id","event_type","event_date"}] by date
 *   /getEvents?user_id&type=data[&event_id]  the same plus "title","caption" (JSON arrays of
 *                                     strings, encoded as strings) and "photo" (JSON array of
 *                                     {"img_url","bgcolor","textcolor"}, encoded as a string)
 *   /getCount?user_id&from&to        {"today","tomm","all","etoday","etomm","eall"} (integer
 *                                     strings): friends' birthdays on from, from+1, in [from,to];
 *                                     e* the same for events
 *   /getTopSearch?user_id            ["term", ...] most searched first (max 10)
 *   /getHome?user_id                 {"birthdays":{"title","description","image"},"events":{..},
 *                                     "topics":[{"name","image"}],"defaults":{"title",
 *                                     "description","topics":[names]}}
 *   /getTopicsList?user_id           [{"topic_name","query_param","album","image"}]
 *   /getbirthdays?user_id&from&to    {"upbday":[{"first_name","name","nextbday","id"}],
 *                                     "titles","title","captions","caption","bdayimages",
 *                                     "backgrounds","img_css":[strings],"bdaycards":[{"image",
 *                                     "textcolor","bgcolor"}]}  friends with a birthday in [from,to]
 *   /getCelebBirthdays?user_id&from&to   (from/to default today .. today+30)
 *                                    {"celebs":[{"name","about","image","day","knownas":[..]}],
 *                                     "images":[background urls]}
 *   /getTopicsdata?topic&skip&limit&user_id   {"data":[{"img_url","content","md5"}],"status","total"}
 *   /getSearchdata?query&skip&limit&user_id   the same for cards whose text or topic holds every
 *                                     word; "status" 0 when the page is empty; a first page
 *                                     (skip 0) with matches counts for /getTopSearch
 *   /getSpecialEvents?event_id       {"title":[..],"caption":[..],"img_url":[..]}
 *  :5013 (api.cards.example, api.cardservice.example, api.service.example)
 *   /post (GET query or POST form)   user_id, posted_action now|postq|schedule, photo_media
 *                                     required; recorded with every param (caption, md5, tags,
 *                                     posted_for, event_id, scheduled_on ...) -> {"success":"10"|
 *                                     "11","id"} | {"success":"0","error"}
 *   /getPostQ?user_id                {"<user_id as sent>":{"posts":[{"id","photo_caption",
 *                                     "photo_media","md5","scheduled_on" (yyyy-MM-ddTHH:mm:ss),
 *                                     "posted_for","posted_category","album","event_id",
 *                                     "event_name","created_at"}]}}  queued posts by posting time
 *   /deletePost?user_id&post_id      {"success":"1"|"0"}
 *   /report?user_id&md5&photo_media&posted_category&reason   {"success":"1","id"} | "0"
 *  :5014 (api.vday-service.example)
 *   /getValentineInfo?user_id&user_access_token   [{"status","with_id","with_name"},
 *                                     {"list_type":family|close_friends|education|work,
 *                                      "friend_from","no_of_friends","friends":[{"name","id"}]}...]
 *  :4000 (render.service.example)
 *   POST /getImage (form: temp_type, celeb_bg, image, name, day_without_year, ...)
 *                                    {"img_url":"http://render.service.example:4000/rendered/<id>.png"}
 *  :443 https://graph.facebook.com/<uid|me>?fields=id,name,work,friends,...&access_token
 *                                    {"id","name","work":[{"employer":{"id","name"}}],
 *                                     "friends":{"data":[{"name","id"}]}, ...}
 *
 * URLs for the classes the first commit lacks (the ... is "&auth_token=YOUR_AUTH_TOKEN"; encode
 * values with URLEncoder):
 *   EventViews data      http://api.service.example:3000/getEvents?user_id=<uid>...&type=data
 *   EventViews list      http://api.service.example:3000/getEvents?user_id=<uid>...&type=list
 *   CelebBirthdays       http://api.birthdays.example:3000/getCelebBirthdays?user_id=<uid>&from=<today>
 *                          &to=<today+30 days>...            (yyyy-MM-dd)
 *   ImageListActivity    http://api.topics.example:3000/getTopicsdata?topic=<query>&skip=<n>&limit=10...&user_id=<uid>
 *   SearchViewPage       http://api.topics.example:3000/getSearchdata?query=<term>&skip=<n>&limit=10...&user_id=<uid>
 *   PostQViews           http://api.cardservice.example:5013/getPostQ?user_id=<uid>...
 *     delete             http://api.cardservice.example:5013/deletePost?user_id=<uid>&post_id=<id>...
 *   ReportTopic          http://api.cardservice.example:5013/report?user_id=<uid>&recoly_id=<reco id>
 *                          &md5=<md5>&photo_media=<img_url>&posted_category=<topic or term>&reason=<text>...
 *   GetUserInfo, BdayCount*, TopSearch*, TopicsLoaderTask*: the 3000 paths above as MainActivity
 *   and GetApiData already build them.
 *
 * Data file: see stubs/backend-data.json. Dates are "MM-dd" (yearly) or "+N" (N days after
 * today). Access tokens: a user's "access_token", or any token ending in "-<uid>".
 * In-process: Backend b = Backend.start(); ... b.queue("100001"); b.reset(); Backend.stop().
 */
package ly.recommend.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	public static final int[] HTTP_PORTS = { 3000, 4000, 5013, 5014, 80 };
	public static final int HTTPS_PORT = 443;
	public static final String STORE_PASSWORD = "changeit";
	public static final String[] HOSTS = { "api.backend.example", "api.service.example",
			"api.birthdays.example", "api.topics.example", "api.cards.example",
			"api.cardservice.example", "api.vday-service.example", "render.service.example",
			"graph.facebook.com", "content.example", "img.content.example", "cards.example",
			"media.example", "tour-images.example", "upload.wikimedia.org", "photos-a.ak.fbcdn.net",
			"photos-c.ak.fbcdn.net", "fbcdn-photos-d-a.akamaihd.net", "fbcdn-photos-f-a.akamaihd.net",
			"fbcdn-photos-g-a.akamaihd.net", "fbcdn-photos-h-a.akamaihd.net" };
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private static Backend running;

	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private ExecutorService executor;
	private String address;
	private JSONObject data;
	private final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> renders = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Integer> searches = new HashMap<String, Integer>();
	private final List<String> requests = new ArrayList<String>();
	private int counter;

	// ---------------------------------------------------------------- life cycle

	/** Starts the stand-in once (later calls return the running one); reads backend.data. */
	public static synchronized Backend start() {
		if (running != null) return running;
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		Backend b = new Backend();
		try {
			b.load();
			b.listen();
		} catch (Exception e) {
			b.close();
			throw new IllegalStateException("backend stand-in did not start: " + e, e);
		}
		running = b;
		return b;
	}

	/** Stops the running stand-in, if any. */
	public static synchronized void stop() {
		if (running != null) running.close();
		running = null;
	}

	/** The running stand-in, or null. */
	public static synchronized Backend get() {
		return running;
	}

	/** Reloads the data file and forgets everything recorded (accounts, posts, reports, searches). */
	public synchronized void reset() {
		accounts.clear();
		posts.clear();
		reports.clear();
		renders.clear();
		searches.clear();
		requests.clear();
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("backend data not loaded: " + e, e);
		}
	}

	public String address() {
		return address;
	}

	public static void main(String[] args) throws Exception {
		Backend b = start();
		System.out.println("Backend stand-in on " + b.address + " ports 3000 4000 5013 5014 80, https 443; data "
				+ dataFile() + "; trust store " + new File(tlsDir(), "truststore.p12") + " (" + STORE_PASSWORD + ")");
		Thread.currentThread().join();
	}

	static File dataFile() {
		return new File(System.getProperty("backend.data", "stubs/backend-data.json"));
	}

	static File tlsDir() {
		return new File(System.getProperty("backend.tls", "target/backend-tls"));
	}

	private void load() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
		JSONArray users = arr(data, "users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.optBoolean("registered")) register(u, u.optString("access_token"));
		}
		Map<String, Integer> seed = new HashMap<String, Integer>();
		JSONObject top = data.optJSONObject("top_searches");
		if (top != null) {
			for (java.util.Iterator<String> it = top.keys(); it.hasNext();) {
				String k = it.next();
				seed.put(k.toLowerCase(Locale.US), top.getInt(k));
			}
		}
		searches.putAll(seed);
	}

	private void listen() throws Exception {
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		SSLContext ssl = sslContext();
		String want = System.getProperty("backend.address", "127.0.0.1");
		List<String> tries = new ArrayList<String>();
		if (want.equals("auto")) {
			for (int i = 1; i <= 60; i++) tries.add("127.0.0." + i);
		} else {
			tries.add(want);
		}
		Exception last = null;
		for (String a : tries) {
			try {
				bindAll(a, ssl);
				address = a;
				break;
			} catch (IOException e) {
				last = e;
				for (HttpServer s : servers) s.stop(0);
				servers.clear();
			}
		}
		if (address == null) throw new IOException("ports taken on " + tries.get(0) + (tries.size() > 1 ? " .. " + tries.get(tries.size() - 1) : "") + ": " + last);
		String hostsOut = System.getProperty("backend.hostsOut");
		if (hostsOut != null) {
			StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
			for (String h : HOSTS) sb.append(address).append(' ').append(h).append('\n');
			File f = new File(hostsOut);
			if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void bindAll(String a, SSLContext ssl) throws IOException {
		HttpHandler h = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		for (int port : HTTP_PORTS) {
			HttpServer s = HttpServer.create(new InetSocketAddress(a, port), 50);
			servers.add(s);
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress(a, HTTPS_PORT), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servers.add(https);
		for (HttpServer s : servers) {
			s.createContext("/", h);
			s.setExecutor(executor);
			s.start();
		}
	}

	private void close() {
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
		if (executor != null) executor.shutdownNow();
	}

	/** Key store with a self-signed certificate for the HTTPS hosts, and a trust store holding it. */
	private SSLContext sslContext() throws Exception {
		File dir = tlsDir();
		File keys = new File(dir, "server.p12");
		File trust = new File(dir, "truststore.p12");
		if (!keys.exists() || !trust.exists()) {
			dir.mkdirs();
			keys.delete();
			trust.delete();
			File cert = new File(dir, "server.crt");
			String tool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
			keytool(tool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=graph.facebook.com", "-ext", "SAN=dns:graph.facebook.com,dns:img.content.example,dns:*.akamaihd.net",
					"-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
			keytool(tool, "-exportcert", "-rfc", "-alias", "backend", "-keystore", keys.getPath(), "-storetype", "PKCS12",
					"-storepass", STORE_PASSWORD, "-file", cert.getPath());
			keytool(tool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(), "-keystore",
					trust.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
		}
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", trust.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keys);
		try {
			ks.load(in, STORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// sets up JSSE's named groups now: a provider put first later (Robolectric's Conscrypt in
		// the device shell) refuses some of them
		ctx.createSSLEngine();
		return ctx;
	}

	private static void keytool(String... cmd) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(p.getInputStream(), out);
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
	}

	// ---------------------------------------------------------------- what was recorded

	/** Every post received for this user (fb uid or reco id): param map plus id, status, times. */
	public synchronized List<Map<String, String>> posts(String userId) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		String uid = uidOf(userId);
		for (Map<String, String> p : posts) {
			if (uid.equals(uidOf(p.get("user_id")))) out.add(new LinkedHashMap<String, String>(p));
		}
		return out;
	}

	/** The user's queued posts still in PostQ, in posting order. */
	public synchronized List<Map<String, String>> queue(String userId) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : posts(userId)) {
			if ("queued".equals(p.get("status"))) out.add(p);
		}
		Collections.sort(out, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return a.get("scheduled_on").compareTo(b.get("scheduled_on"));
			}
		});
		return out;
	}

	public synchronized List<Map<String, String>> reports() {
		return copies(reports);
	}

	/** Cards the render stand-in made: the form fields plus id and img_url. */
	public synchronized List<Map<String, String>> renders() {
		return copies(new ArrayList<Map<String, String>>(renders.values()));
	}

	/** Search counts by term (lower case), the data file's seed included. */
	public synchronized Map<String, Integer> searches() {
		return new HashMap<String, Integer>(searches);
	}

	/** Whether the account exists (isGuest answers the opposite). */
	public synchronized boolean isRegistered(String uid) {
		return accounts.containsKey(uid);
	}

	/** Requests served, as "METHOD host:port/path?query". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private static List<Map<String, String>> copies(List<Map<String, String>> in) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : in) out.add(new LinkedHashMap<String, String>(m));
		return out;
	}

	// ---------------------------------------------------------------- HTTP

	static class Req {
		String method, host, path, query;
		int port;
		Map<String, String> p = new LinkedHashMap<String, String>();

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Req q = new Req();
			q.method = ex.getRequestMethod();
			q.port = ex.getLocalAddress().getPort();
			String host = ex.getRequestHeaders().getFirst("Host");
			q.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			q.path = ex.getRequestURI().getRawPath();
			q.query = ex.getRequestURI().getRawQuery();
			parse(q.query, q.p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(ex.getRequestBody(), body);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.size() > 0 && (ctype == null || ctype.contains("form-urlencoded"))) {
				parse(new String(body.toByteArray(), StandardCharsets.UTF_8), q.p);
			}
			synchronized (this) {
				if (requests.size() < 10000) requests.add(q.method + " " + q.host + ":" + q.port + q.path + (q.query == null ? "" : "?" + q.query));
			}
			r = route(q);
		} catch (Exception e) {
			r = new Reply(500, "application/json", ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(r.body);
		os.close();
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!k.isEmpty() && !into.containsKey(k)) into.put(k, v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private Reply route(Req q) throws Exception {
		String path = q.path;
		String low = path.toLowerCase(Locale.US);
		// The real image hosts named in HOSTS serve stored files. Here, any GET whose path ends in
		// an image suffix or /picture, on any port and host, gets a generated PNG of one colour.
		if (q.method.equals("GET") && (low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg")
				|| low.endsWith(".gif") || low.endsWith("/picture"))) {
			return image(q);
		}
		switch (q.port) {
		case 3000:
			if (path.equals("/isGuest")) return json(isGuest(q));
			if (path.equals("/processUser")) return json(processUser(q));
			if (path.equals("/trackUser")) return json(trackUser(q));
			if (path.equals("/getUserInfo")) return json(getUserInfo(q));
			if (path.equals("/updateUserInfo")) return json(updateUserInfo(q));
			if (path.equals("/getEvents")) return json(getEvents(q));
			if (path.equals("/getCount")) return json(getCount(q));
			if (path.equals("/getTopSearch")) return json(getTopSearch());
			if (path.equals("/getHome")) return json(getHome(q));
			if (path.equals("/getTopicsList")) return json(getTopicsList());
			if (path.equals("/getbirthdays")) return json(getBirthdays(q));
			if (path.equals("/getCelebBirthdays")) return json(getCelebBirthdays(q));
			if (path.equals("/getTopicsdata")) return json(getTopicsData(q));
			if (path.equals("/getSearchdata")) return json(getSearchData(q));
			if (path.equals("/getSpecialEvents")) return json(getSpecialEvents(q));
			break;
		case 5013:
			if (path.equals("/post")) return json(post(q));
			if (path.equals("/getPostQ")) return json(getPostQ(q));
			if (path.equals("/deletePost")) return json(deletePost(q));
			if (path.equals("/report")) return json(report(q));
			break;
		case 5014:
			if (path.equals("/getValentineInfo")) return json(getValentineInfo(q));
			break;
		case 4000:
			if (path.equals("/getImage") && q.method.equals("POST")) return json(render(q));
			break;
		case HTTPS_PORT:
			if (q.host.equals("graph.facebook.com") && path.matches("/[^/]+")) return graph(q);
			break;
		default:
		}
		return json(404, new JSONObject().put("error", "not found: " + path));
	}

	private static Reply json(Object o) {
		return json(200, o);
	}

	private static Reply json(int status, Object o) {
		String s = o.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return new Reply(status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
	}

	// ---------------------------------------------------------------- data helpers

	private static JSONArray arr(JSONObject o, String k) {
		JSONArray a = o == null ? null : o.optJSONArray(k);
		return a == null ? new JSONArray() : a;
	}

	private static List<String> strings(JSONArray a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
		return out;
	}

	static LocalDate today() {
		String t = System.getProperty("backend.today");
		return t == null || t.isEmpty() ? LocalDate.now() : LocalDate.parse(t);
	}

	/** "MM-dd", "yyyy-MM-dd" or "+N" (N days after today) as a yearly day. */
	static MonthDay monthDay(String spec) {
		spec = spec.trim();
		if (spec.startsWith("+")) return MonthDay.from(today().plusDays(Long.parseLong(spec.substring(1))));
		if (spec.length() >= 10) return MonthDay.from(LocalDate.parse(spec.substring(0, 10)));
		return MonthDay.parse("--" + spec);
	}

	/** The first day on or after from that falls on md. */
	static LocalDate next(MonthDay md, LocalDate from) {
		LocalDate d = md.atYear(from.getYear());
		return d.isBefore(from) ? md.atYear(from.getYear() + 1) : d;
	}

	static LocalDate date(String s, LocalDate def) {
		try {
			return LocalDate.parse(s.trim().substring(0, 10));
		} catch (Exception e) {
			return def;
		}
	}

	private JSONObject user(String id) {
		JSONArray users = arr(data, "users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u != null && (id.equals(u.optString("id")) || id.equals(recoId(u)))) return u;
		}
		return null;
	}

	private JSONObject person(String id) {
		JSONArray people = arr(data, "people");
		for (int i = 0; i < people.length(); i++) {
			JSONObject p = people.optJSONObject(i);
			if (p != null && id.equals(p.optString("id"))) return p;
		}
		return null;
	}

	/** The fb uid for a fb uid or a reco id. */
	private String uidOf(String id) {
		if (id == null) return "";
		JSONObject u = user(id);
		return u == null ? id : u.optString("id");
	}

	private static String recoId(JSONObject u) {
		String r = u.optString("reco_id");
		return r.isEmpty() ? "reco" + u.optString("id") : r;
	}

	private JSONObject userByToken(String token) {
		if (token.isEmpty()) return null;
		JSONArray users = arr(data, "users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u == null) continue;
			if (token.equals(u.optString("access_token")) || token.endsWith("-" + u.optString("id"))) return u;
		}
		return null;
	}

	private List<JSONObject> friends(String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject u = user(userId);
		if (u == null) return out;
		for (String id : strings(arr(u, "friends"))) {
			JSONObject p = person(id);
			if (p != null) out.add(p);
		}
		return out;
	}

	private static JSONObject nameId(JSONObject p) throws JSONException {
		return new JSONObject().put("name", p.optString("name")).put("id", p.optString("id"));
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String slug(String s) {
		return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	// ---------------------------------------------------------------- accounts

	private synchronized Map<String, String> register(JSONObject u, String token) {
		Map<String, String> a = accounts.get(u.optString("id"));
		if (a == null) {
			a = new LinkedHashMap<String, String>();
			a.put("user_id", u.optString("id"));
			a.put("id", recoId(u));
			a.put("polls", "0");
			accounts.put(u.optString("id"), a);
		}
		if (!token.isEmpty()) a.put("access_token", token);
		return a;
	}

	private synchronized JSONObject isGuest(Req q) throws JSONException {
		return new JSONObject().put("guest", !accounts.containsKey(q.s("user_id")));
	}

	private synchronized JSONObject processUser(Req q) throws JSONException {
		JSONObject u = userByToken(q.s("access_token"));
		if (u == null) return new JSONObject().put("success", "0").put("error", "invalid access token");
		Map<String, String> a = register(u, q.s("access_token"));
		for (String k : new String[] { "version", "timezone", "device", "ip" }) a.put(k, q.s(k));
		a.put("polls", "0");
		return new JSONObject().put("success", "1").put("id", a.get("id"))
				.put("tracking_url", "http://api.backend.example:3000/trackUser?id=" + a.get("id"));
	}

	private synchronized JSONObject trackUser(Req q) throws JSONException {
		JSONObject u = user(q.s("id"));
		Map<String, String> a = u == null ? null : accounts.get(u.optString("id"));
		if (a == null) return new JSONObject().put("status", "unknown");
		int polls = Integer.parseInt(a.get("polls"));
		a.put("polls", String.valueOf(polls + 1));
		return new JSONObject().put("status", polls == 0 ? "processing" : "completed");
	}

	private synchronized JSONObject getUserInfo(Req q) throws JSONException {
		JSONObject u = user(q.s("user_id"));
		if (u == null) return new JSONObject().put("success", "0");
		Map<String, String> a = accounts.get(u.optString("id"));
		String token = a != null && a.containsKey("access_token") ? a.get("access_token") : u.optString("access_token");
		return new JSONObject().put("success", "1").put("id", recoId(u)).put("user_id", u.optString("id"))
				.put("name", u.optString("name")).put("access_token", token).put("registered", a != null);
	}

	private synchronized JSONObject updateUserInfo(Req q) throws JSONException {
		JSONObject u = userByToken(q.s("access_token"));
		Map<String, String> a = u == null ? null : accounts.get(u.optString("id"));
		if (a == null) return new JSONObject().put("success", "0");
		for (String k : new String[] { "version", "timezone", "last_login_device", "ip" }) a.put(k, q.s(k));
		return new JSONObject().put("success", "1");
	}

	// ---------------------------------------------------------------- birthdays, counts, events

	private JSONObject getCount(Req q) throws JSONException {
		LocalDate from = date(q.s("from"), today());
		LocalDate to = date(q.s("to"), from);
		if (to.isBefore(from)) to = from;
		int[] f = new int[3], e = new int[3];
		for (JSONObject p : friends(q.s("user_id"))) tally(f, p.optString("birthday"), from, to);
		JSONArray events = arr(data, "events");
		for (int i = 0; i < events.length(); i++) tally(e, events.getJSONObject(i).optString("date"), from, to);
		return new JSONObject().put("today", "" + f[0]).put("tomm", "" + f[1]).put("all", "" + f[2])
				.put("etoday", "" + e[0]).put("etomm", "" + e[1]).put("eall", "" + e[2]);
	}

	private static void tally(int[] c, String spec, LocalDate from, LocalDate to) {
		if (spec.isEmpty()) return;
		MonthDay md = monthDay(spec);
		if (next(md, from).equals(from)) c[0]++;
		if (next(md, from.plusDays(1)).equals(from.plusDays(1))) c[1]++;
		if (!next(md, from).isAfter(to)) c[2]++;
	}

	private JSONObject getBirthdays(Req q) throws JSONException {
		LocalDate from = date(q.s("from"), today());
		LocalDate to = date(q.s("to"), from);
		List<Object[]> found = new ArrayList<Object[]>();
		for (JSONObject p : friends(q.s("user_id"))) {
			if (p.optString("birthday").isEmpty()) continue;
			LocalDate d = next(monthDay(p.optString("birthday")), from);
			if (!d.isAfter(to)) found.add(new Object[] { d, p });
		}
		Collections.sort(found, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return ((LocalDate) a[0]).compareTo((LocalDate) b[0]);
			}
		});
		JSONArray up = new JSONArray();
		for (Object[] f : found) {
			JSONObject p = (JSONObject) f[1];
			up.put(new JSONObject().put("first_name", p.optString("first_name")).put("name", p.optString("name"))
					.put("nextbday", f[0].toString()).put("id", p.optString("id")));
		}
		JSONObject bc = data.optJSONObject("birthday_cards");
		JSONArray cards = arr(bc, "cards"), images = new JSONArray(), bgs = new JSONArray(), css = new JSONArray();
		for (int i = 0; i < cards.length(); i++) images.put(cards.getJSONObject(i).optString("image"));
		JSONArray backgrounds = arr(bc, "backgrounds");
		for (int i = 0; i < backgrounds.length(); i++) {
			bgs.put(backgrounds.getJSONObject(i).optString("image"));
			css.put(backgrounds.getJSONObject(i).optString("css"));
		}
		return new JSONObject().put("upbday", up).put("titles", arr(bc, "titles")).put("title", arr(bc, "titles"))
				.put("captions", arr(bc, "captions")).put("caption", arr(bc, "captions")).put("bdaycards", cards)
				.put("bdayimages", images).put("backgrounds", bgs).put("img_css", css);
	}

	private JSONObject getCelebBirthdays(Req q) throws JSONException {
		LocalDate from = date(q.s("from"), today());
		LocalDate to = date(q.s("to"), from.plusDays(30));
		List<Object[]> found = new ArrayList<Object[]>();
		JSONArray celebs = arr(data, "celebs");
		for (int i = 0; i < celebs.length(); i++) {
			JSONObject c = celebs.getJSONObject(i);
			if (c.optString("birthday").isEmpty()) continue;
			LocalDate d = next(monthDay(c.optString("birthday")), from);
			if (!d.isAfter(to)) found.add(new Object[] { d, c });
		}
		Collections.sort(found, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return ((LocalDate) a[0]).compareTo((LocalDate) b[0]);
			}
		});
		JSONArray out = new JSONArray();
		for (Object[] f : found) {
			JSONObject c = (JSONObject) f[1];
			out.put(new JSONObject().put("name", c.optString("name")).put("about", c.optString("about"))
					.put("image", c.optString("image")).put("day", f[0].toString()).put("knownas", arr(c, "knownas")));
		}
		return new JSONObject().put("celebs", out).put("images", arr(data, "celeb_backgrounds"));
	}

	/** Events by their next date on or after today. */
	private List<JSONObject> events() throws JSONException {
		final LocalDate t = today();
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray events = arr(data, "events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = new JSONObject(events.getJSONObject(i).toString());
			if (e.optString("date").isEmpty()) continue;
			e.put("event_date", next(monthDay(e.optString("date")), t).toString());
			out.add(e);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("event_date").compareTo(b.optString("event_date"));
			}
		});
		return out;
	}

	private JSONArray getEvents(Req q) throws JSONException {
		boolean list = q.s("type").equals("list");
		JSONArray out = new JSONArray();
		for (JSONObject e : events()) {
			if (!q.s("event_id").isEmpty() && !q.s("event_id").equals(e.optString("event_id"))) continue;
			JSONObject o = new JSONObject().put("event_name", e.optString("event_name"))
					.put("event_id", e.optString("event_id")).put("event_type", e.optString("event_type"))
					.put("event_date", e.optString("event_date"));
			if (!list) {
				o.put("title", arr(e, "title").toString()).put("caption", arr(e, "caption").toString())
						.put("photo", arr(e, "photo").toString());
			}
			out.put(o);
		}
		return out;
	}

	private JSONObject getSpecialEvents(Req q) throws JSONException {
		for (JSONObject e : events()) {
			if (!e.optString("event_id").equals(q.s("event_id"))) continue;
			JSONArray imgs = new JSONArray(), photo = arr(e, "photo");
			for (int i = 0; i < photo.length(); i++) imgs.put(photo.getJSONObject(i).optString("img_url"));
			return new JSONObject().put("title", arr(e, "title")).put("caption", arr(e, "caption")).put("img_url", imgs);
		}
		return new JSONObject().put("error", "unknown event: " + q.s("event_id"));
	}

	private JSONObject getHome(Req q) throws JSONException {
		JSONObject home = data.optJSONObject("home");
		if (home == null) home = new JSONObject();
		LocalDate t = today();
		int n = 0;
		for (JSONObject p : friends(q.s("user_id"))) {
			if (!p.optString("birthday").isEmpty() && !next(monthDay(p.optString("birthday")), t).isAfter(t.plusDays(14))) n++;
		}
		String bdesc = n == 0 ? "No birthdays in the next 14 days" : n == 1 ? "1 friend's birthday in the next 14 days"
				: n + " friends' birthdays in the next 14 days";
		List<JSONObject> events = events();
		String edesc = "No events coming up";
		if (!events.isEmpty()) {
			JSONObject e = events.get(0);
			edesc = e.optString("event_name") + " on "
					+ LocalDate.parse(e.optString("event_date")).format(DateTimeFormatter.ofPattern("MMM d", Locale.US));
		}
		JSONArray tiles = new JSONArray();
		JSONArray topics = arr(data, "topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject tp = topics.getJSONObject(i);
			if (tp.optBoolean("popular")) tiles.put(new JSONObject().put("name", tp.optString("topic_name")).put("image", tp.optString("image")));
		}
		JSONObject u = user(q.s("user_id"));
		return new JSONObject()
				.put("birthdays", new JSONObject().put("title", home.optString("birthdays_title", "Birthdays"))
						.put("description", bdesc).put("image", home.optString("birthdays_image")))
				.put("events", new JSONObject().put("title", home.optString("events_title", "Events"))
						.put("description", edesc).put("image", home.optString("events_image")))
				.put("topics", tiles)
				.put("defaults", new JSONObject().put("title", home.optString("popular_title", "What's Popular?"))
						.put("description", home.optString("popular_description", "Content you may like"))
						.put("topics", arr(u, "recent_topics")));
	}

	// ---------------------------------------------------------------- topics and search

	private JSONArray getTopicsList() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray topics = arr(data, "topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			out.put(new JSONObject().put("topic_name", t.optString("topic_name")).put("query_param", t.optString("query_param"))
					.put("album", t.optString("album")).put("image", t.optString("image")));
		}
		return out;
	}

	/** Cards of one topic as {img_url, content, md5} plus "topic" (not sent). */
	private List<JSONObject> cards(JSONObject t) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray cards = arr(t, "cards");
		for (int i = 0; i < cards.length(); i++) {
			Object c = cards.get(i);
			String content = c instanceof JSONObject ? ((JSONObject) c).optString("content") : String.valueOf(c);
			String img = c instanceof JSONObject ? ((JSONObject) c).optString("img_url") : "";
			if (img.isEmpty()) img = "http://api.cards.example:5013/img/" + slug(t.optString("query_param")) + "-" + (i + 1) + ".png";
			out.add(new JSONObject().put("img_url", img).put("content", content).put("md5", md5(img + "\n" + content)));
		}
		return out;
	}

	private JSONObject page(List<JSONObject> all, Req q) throws JSONException {
		int skip = Math.max(0, q.i("skip", 0));
		int limit = Math.max(1, Math.min(50, q.i("limit", 10)));
		JSONArray out = new JSONArray();
		for (int i = skip; i < all.size() && i < skip + limit; i++) out.put(all.get(i));
		return new JSONObject().put("data", out).put("status", out.length() == 0 ? 0 : 1).put("total", all.size());
	}

	private JSONObject getTopicsData(Req q) throws JSONException {
		String topic = q.s("topic").trim();
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray topics = arr(data, "topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			if (topic.equalsIgnoreCase(t.optString("query_param")) || topic.equalsIgnoreCase(t.optString("topic_name"))) {
				all.addAll(cards(t));
			}
		}
		return page(all, q);
	}

	private JSONObject getSearchData(Req q) throws JSONException {
		String term = q.s("query").trim().toLowerCase(Locale.US).replaceAll("\\s+", " ");
		List<JSONObject> all = new ArrayList<JSONObject>();
		if (!term.isEmpty()) {
			List<String> words = Arrays.asList(term.split(" "));
			JSONArray topics = arr(data, "topics");
			for (int i = 0; i < topics.length(); i++) {
				JSONObject t = topics.getJSONObject(i);
				for (JSONObject c : cards(t)) {
					String text = (c.optString("content") + " " + t.optString("topic_name") + " " + t.optString("query_param")).toLowerCase(Locale.US);
					boolean all1 = true;
					for (String w : words) all1 &= text.contains(w);
					if (all1) all.add(c);
				}
			}
		}
		if (q.i("skip", 0) == 0 && !all.isEmpty()) {
			synchronized (this) {
				Integer n = searches.get(term);
				searches.put(term, n == null ? 1 : n + 1);
			}
		}
		return page(all, q);
	}

	private synchronized JSONArray getTopSearch() {
		List<Map.Entry<String, Integer>> es = new ArrayList<Map.Entry<String, Integer>>(searches.entrySet());
		Collections.sort(es, new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				int c = b.getValue().compareTo(a.getValue());
				return c != 0 ? c : a.getKey().compareTo(b.getKey());
			}
		});
		JSONArray out = new JSONArray();
		for (int i = 0; i < es.size() && i < 10; i++) out.put(es.get(i).getKey());
		return out;
	}

	// ---------------------------------------------------------------- posts, PostQ, reports

	private synchronized JSONObject post(Req q) throws JSONException {
		String action = q.s("posted_action");
		String err = q.s("user_id").isEmpty() ? "user_id missing" : q.s("photo_media").isEmpty() ? "photo_media missing" : null;
		boolean now = action.equals("now");
		if (err == null && !now && !Arrays.asList("postq", "schedule", "queue").contains(action)) err = "unknown posted_action: " + action;
		if (err != null) return new JSONObject().put("success", "0").put("error", err);
		Map<String, String> p = new LinkedHashMap<String, String>(q.p);
		p.remove("auth_token");
		p.put("id", "p" + (++counter));
		p.put("status", now ? "posted" : "queued");
		p.put("created_at", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(STAMP));
		if (!now) p.put("scheduled_on", slot(uidOf(q.s("user_id")), q.s("scheduled_on")));
		posts.add(p);
		return new JSONObject().put("success", now ? "10" : "11").put("id", p.get("id"));
	}

	/** When a queued post goes out: 09:00 on the given day, else the next free hour. */
	private String slot(String uid, String given) {
		LocalDate d = date(given, null);
		if (d != null) {
			try {
				return LocalDateTime.parse(given.trim().substring(0, 19), STAMP).format(STAMP);
			} catch (Exception e) {
				return d.atTime(9, 0).format(STAMP);
			}
		}
		LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(1);
		List<String> taken = new ArrayList<String>();
		for (Map<String, String> p : posts) {
			if ("queued".equals(p.get("status")) && uid.equals(uidOf(p.get("user_id")))) taken.add(p.get("scheduled_on"));
		}
		while (taken.contains(t.format(STAMP))) t = t.plusHours(1);
		return t.format(STAMP);
	}

	private synchronized JSONObject getPostQ(Req q) throws JSONException {
		JSONArray out = new JSONArray();
		for (Map<String, String> p : queue(q.s("user_id"))) {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "photo_caption", "photo_media", "md5", "scheduled_on", "posted_for",
					"posted_category", "album", "event_id", "event_name", "created_at" }) {
				o.put(k, p.containsKey(k) ? p.get(k) : "");
			}
			out.put(o);
		}
		return new JSONObject().put(q.s("user_id"), new JSONObject().put("posts", out));
	}

	private synchronized JSONObject deletePost(Req q) throws JSONException {
		String id = q.s("post_id").isEmpty() ? q.s("id") : q.s("post_id");
		String uid = uidOf(q.s("user_id"));
		for (Map<String, String> p : posts) {
			if (p.get("id").equals(id) && "queued".equals(p.get("status")) && uid.equals(uidOf(p.get("user_id")))) {
				p.put("status", "deleted");
				return new JSONObject().put("success", "1").put("id", id);
			}
		}
		return new JSONObject().put("success", "0").put("error", "no queued post " + id);
	}

	private synchronized JSONObject report(Req q) throws JSONException {
		if (q.s("md5").isEmpty() && q.s("photo_media").isEmpty()) {
			return new JSONObject().put("success", "0").put("error", "md5 or photo_media missing");
		}
		Map<String, String> r = new LinkedHashMap<String, String>(q.p);
		r.remove("auth_token");
		r.put("id", "r" + (++counter));
		r.put("created_at", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(STAMP));
		reports.add(r);
		return new JSONObject().put("success", "1").put("id", r.get("id"));
	}

	// ---------------------------------------------------------------- renderer

	private synchronized JSONObject render(Req q) throws JSONException {
		if (q.s("name").isEmpty() || q.s("image").isEmpty()) {
			return new JSONObject().put("error", "name and image are required");
		}
		Map<String, String> r = new LinkedHashMap<String, String>(q.p);
		String id = "c" + (++counter);
		r.put("id", id);
		r.put("img_url", "http://render.service.example:4000/rendered/" + id + ".png");
		renders.put(id, r);
		return new JSONObject().put("img_url", r.get("img_url"));
	}

	// ---------------------------------------------------------------- Valentine and Graph

	private JSONArray getValentineInfo(Req q) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject u = user(q.s("user_id"));
		if (u == null) return out;
		List<JSONObject> fr = friends(u.optString("id"));
		JSONObject so = person(u.optString("significant_other"));
		out.put(new JSONObject().put("status", u.optString("relationship_status", "No Status"))
				.put("with_id", so == null ? "" : so.optString("id")).put("with_name", so == null ? "" : so.optString("name")));
		group(out, "family", "family", fr, "family", null);
		group(out, "close_friends", "close friends", fr, "close", null);
		for (String school : strings(arr(u, "education"))) group(out, "education", school, fr, "school", school);
		for (String employer : strings(arr(u, "work"))) group(out, "work", employer, fr, "work", employer);
		return out;
	}

	/** Friends whose key is true (value null) or equals value, as one group. */
	private static void group(JSONArray out, String type, String from, List<JSONObject> fr, String key, String value) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject p : fr) {
			if (value == null ? p.optBoolean(key) : value.equals(p.optString(key))) list.put(nameId(p));
		}
		out.put(new JSONObject().put("list_type", type).put("friend_from", from).put("no_of_friends", list.length()).put("friends", list));
	}

	private Reply graph(Req q) throws JSONException {
		String id = q.path.substring(1);
		String token = q.s("access_token");
		if (token.isEmpty()) {
			return json(400, new JSONObject().put("error", new JSONObject().put("message", "An access token is required to request this resource.")
					.put("type", "OAuthException").put("code", 104)));
		}
		JSONObject u = id.equals("me") ? userByToken(token) : user(id);
		JSONObject p = u != null ? u : person(id);
		if (p == null) {
			return json(404, new JSONObject().put("error", new JSONObject().put("message", "Unsupported get request.")
					.put("type", "GraphMethodException").put("code", 100)));
		}
		List<String> fields = Arrays.asList((q.s("fields").isEmpty() ? "id,name" : q.s("fields")).split(","));
		JSONObject o = new JSONObject().put("id", p.optString("id"));
		for (String f : fields) {
			f = f.trim();
			if (f.equals("name") || f.equals("first_name") || f.equals("relationship_status")) {
				if (p.has(f)) o.put(f, p.optString(f));
			} else if (f.equals("birthday") && !p.optString("birthday").isEmpty()) {
				o.put(f, monthDay(p.optString("birthday")).format(DateTimeFormatter.ofPattern("MM/dd")));
			} else if (f.equals("work")) {
				JSONArray w = new JSONArray();
				List<String> names = u != null ? strings(arr(u, "work")) : p.optString("work").isEmpty()
						? new ArrayList<String>() : Collections.singletonList(p.optString("work"));
				for (String n : names) w.put(new JSONObject().put("employer", new JSONObject().put("id", "emp-" + slug(n)).put("name", n)));
				o.put("work", w);
			} else if (f.equals("education")) {
				JSONArray w = new JSONArray();
				List<String> names = u != null ? strings(arr(u, "education")) : p.optString("school").isEmpty()
						? new ArrayList<String>() : Collections.singletonList(p.optString("school"));
				for (String n : names) w.put(new JSONObject().put("school", new JSONObject().put("id", "sch-" + slug(n)).put("name", n)));
				o.put("education", w);
			} else if (f.equals("friends") && u != null) {
				JSONArray list = new JSONArray();
				for (JSONObject fr : friends(u.optString("id"))) list.put(nameId(fr));
				o.put("friends", new JSONObject().put("data", list).put("summary", new JSONObject().put("total_count", list.length())));
			} else if (f.equals("significant_other") && u != null && person(u.optString("significant_other")) != null) {
				o.put(f, nameId(person(u.optString("significant_other"))));
			}
		}
		return json(o);
	}

	// ---------------------------------------------------------------- images

	private Reply image(Req q) throws IOException, JSONException {
		String path = q.path;
		int w = q.i("w", q.i("width", 320)), h = q.i("h", q.i("height", 240));
		String name = q.host + path;
		Color inner = null;
		if (path.endsWith("/picture")) {
			name = path.substring(0, path.length() - "/picture".length());
			if (q.p.get("w") == null && q.p.get("width") == null) w = h = q.i("height", 100);
		} else if (q.port == 4000 && path.startsWith("/rendered/")) {
			Map<String, String> r;
			synchronized (this) {
				r = renders.get(path.substring("/rendered/".length()).replaceFirst("\\.png$", ""));
			}
			if (r == null) return json(404, new JSONObject().put("error", "no such card"));
			name = r.get("celeb_bg") + r.get("name");
			inner = colour(r.get("image"));
		}
		w = Math.max(1, Math.min(1024, w));
		h = Math.max(1, Math.min(1024, h));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour(name));
		g.fillRect(0, 0, w, h);
		if (inner != null) {
			g.setColor(inner);
			g.fillRect(w / 3, h / 4, w / 3, h / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	static Color colour(String name) {
		int hash = name == null ? 0 : name.hashCode();
		float hue = ((hash >>> 8) % 360) / 360f;
		return Color.getHSBColor(hue, 0.55f, 0.85f);
	}
}
