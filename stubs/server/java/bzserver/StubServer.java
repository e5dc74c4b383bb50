/*
 * Stand-in for the app's HTTP server ("BZServer"), which does not exist here.
 * It answers every call the app makes under /BZServer/, in the shapes the app's code reads,
 * and keeps what the app sends (users, persons, comments, favourites, leave-messages, photos,
 * device and behaviour records) in memory. Columns, contents, hotels, camera themes,
 * leave-message seeds and the latest version come from data.json in the data folder
 * (system property "bzs.data", default stubs/server); image paths map to the placeholder
 * PNGs in its files/ folder; uploaded files go to a temporary folder and are served from there.
 */
package bzserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer implements HttpHandler {

	private static final String CONTEXT = "/BZServer";
	/** The app's own id (DeviceInfo, UserInfo and the share text all use it). */
	private static final String APP_ID = "d0751";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File filesDir;
	private final Path uploadDir;

	// data.json
	private final JsonObject data;
	private final Map<String, List<JsonObject>> childColumns = new HashMap<>();
	private final Map<String, List<JsonObject>> contentsByColumn = new HashMap<>();
	private final Map<Long, JsonObject> contents = new LinkedHashMap<>();

	// what the app sends
	private long nextId = 100000;
	private final Map<String, JsonObject> usersByName = new LinkedHashMap<>();
	private final Map<String, JsonObject> usersById = new HashMap<>();
	private final Map<Long, JsonObject> persons = new HashMap<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final Map<String, List<Long>> favourites = new HashMap<>();
	private final List<JsonObject> leaveMessages = new ArrayList<>();
	private final List<JsonObject> photos = new ArrayList<>();
	private final Map<String, Path> uploads = new HashMap<>();
	private final List<JsonElement> deviceInfos = new ArrayList<>();
	private final List<JsonElement> behaviours = new ArrayList<>();
	private final List<String> passwordResets = new ArrayList<>();
	private final Map<String, String> shortUrls = new LinkedHashMap<>();

	private StubServer(int port, File dataDir) throws IOException {
		filesDir = new File(dataDir, "files");
		data = JsonParser.parseString(Files.readString(new File(dataDir, "data.json").toPath())).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("childColumns").entrySet()) {
			childColumns.put(e.getKey(), objects(e.getValue().getAsJsonArray()));
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("contents").entrySet()) {
			List<JsonObject> list = objects(e.getValue().getAsJsonArray());
			contentsByColumn.put(e.getKey(), list);
			for (JsonObject c : list) {
				contents.put(c.get("contentId").getAsLong(), c);
			}
		}
		for (JsonObject seed : objects(data.getAsJsonArray("leaveMessages"))) {
			JsonObject m = seed.deepCopy();
			m.addProperty("id", nextId++);
			leaveMessages.add(m);
		}
		uploadDir = Files.createTempDirectory("bzserver");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT + "/", this);
		server.setExecutor(executor);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port, new File(System.getProperty("bzs.data", "stubs/server")));
		} catch (IOException e) {
			throw new IllegalStateException("BZServer stand-in did not start", e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		for (Path p : uploads.values()) {
			p.toFile().delete();
		}
		uploadDir.toFile().delete();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("BZServer stand-in listening at " + s.getBaseUrl());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	/** One parsed request: form fields (query string, url-encoded or multipart body) and uploaded files. */
	private static final class Request {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		String get(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length() + 1);
			Request req = parse(ex);
			synchronized (this) {
				reply = failing(path) ? text(503, "unavailable: " + path) : route(path, req);
			}
		} catch (RuntimeException e) {
			reply = text(500, String.valueOf(e));
		}
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Test hook: the routes named in the system property "bzs.fail" (comma-separated, read per request) answer 503. */
	private static boolean failing(String path) {
		return Arrays.asList(System.getProperty("bzs.fail", "").split(",")).contains(path);
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), req);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		// ISO-8859-1 keeps one char per byte, so string positions are byte positions.
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = s.indexOf(delimiter);
		while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
			int headStart = s.indexOf("\r\n", pos) + 2;
			int headEnd = s.indexOf("\r\n\r\n", headStart);
			int next = s.indexOf("\r\n" + delimiter, headEnd);
			if (headStart < 2 || headEnd < 0 || next < 0) {
				break;
			}
			String head = s.substring(headStart, headEnd);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (name != null && fileName != null) {
				req.files.put(name, content);
				req.fileNames.put(name, fileName);
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attribute(String head, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private Reply text(int status, String body) {
		return new Reply(status, "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private Reply text(String body) {
		return text(200, body);
	}

	private Reply json(JsonElement body) {
		return new Reply(200, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Reply html(String body) {
		return new Reply(200, "text/html;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private Reply success(boolean success) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		return json(o);
	}

	// ------------------------------------------------------------------ routes

	private Reply route(String path, Request req) {
		switch (path) {
		case "client/getColoumns.qc":
			return getColumns(req);
		case "client/getChildColoumnsBySystem.qc":
		case "client/getChildColoumns.qc":
			return getChildColumns(req);
		case "client/getContentsOfColumn.qc":
			return getContentsOfColumn(req);
		case "client/getContentMainById.qc":
			return getContentMainById(req);
		case "client/regsiterUser.qc":
			return register(req);
		case "login/loginAjax.qc":
			return login(req);
		case "client/forgetPassword.qc":
			return forgetPassword(req);
		case "client/getPersonByPid.qc":
			return getPersonByPid(req);
		case "client/savePerson.qc":
			return savePerson(req);
		case "client/postNewsComment.qc":
			return postComment(req);
		case "client/loadNewsCommentList.qc":
			return loadComments(req);
		case "client/getNewCommentCount.qc":
			return commentCount(req);
		case "client/saveUserFavouriteContent.qc":
			return saveFavourite(req);
		case "client/validateFavouriteContent.qc":
			return validateFavourite(req);
		case "client/deleteUserFavouriteContent.qc":
			return deleteFavourite(req);
		case "client/getUserFavouriteContents.qc":
			return favouriteContents(req);
		case "client/getUserFavouriteNum.qc":
			return favouriteNum(req);
		case "client/leaveMessage.qc":
			return leaveMessage(req);
		case "client/getLeaveMessageListByTypeId.qc":
			return leaveMessageList(req);
		case "hotelClientController/getHotelList.qc":
			return json(toArray(page(objects(data.getAsJsonArray("hotels")), req.get("currentPage"), req.get("pageSize"))));
		case "paikeController/getCameraTheme.qc":
			return cameraThemes(req);
		case "paikeController/getCamera.qc":
			return cameraList(req);
		case "paikeController/updatePhotoFile.qc":
			return uploadPhoto(req);
		case "client/sendUserDeviceInfo.qc":
			deviceInfos.add(record(req.params.get("deviceInfo")));
			return success(true);
		case "client/saveBehaviorInfo.qc":
			behaviours.add(record(req.params.get("userBehaviorInfo")));
			return success(true);
		case "bzs/behaviours.json":
			// Test read-back of the stored behaviour records (the app never reads them).
			JsonArray stored = new JsonArray();
			behaviours.forEach(e -> stored.add(e.deepCopy()));
			return json(stored);
		case "client/getNCNAUrl.qc":
			return text(getBaseUrl() + "/");
		case "client/getAppVersion.qc":
			return appVersion();
		case "short_url/shorten.json":
			return shorten(req);
		case "share.htm":
			return sharePage(req);
		case "download/index.html":
			return html("<html><head><meta charset='utf-8'><title>客户端下载</title></head><body><h3>客户端下载</h3><p>最新版本: "
					+ data.get("latestVersion").getAsString() + "</p></body></html>");
		default:
			if (path.startsWith("s/") && shortUrls.containsKey(path.substring(2))) {
				Reply r = new Reply(302, "text/plain;charset=UTF-8", new byte[0]);
				r.location = asciiUrl(shortUrls.get(path.substring(2)));
				return r;
			}
			return file(path);
		}
	}

	// columns and contents

	private Reply getColumns(Request req) {
		String level = req.get("columnLevel") == null ? "1" : req.get("columnLevel");
		List<JsonObject> all = new ArrayList<>(objects(data.getAsJsonArray("columns")));
		childColumns.values().forEach(all::addAll);
		JsonArray result = new JsonArray();
		for (JsonObject c : all) {
			if (c.has("typeLevel") && c.get("typeLevel").getAsString().equals(level)) {
				result.add(c.deepCopy());
			}
		}
		return json(result);
	}

	private Reply getChildColumns(Request req) {
		String parent = req.get("parentColumnId") != null ? req.get("parentColumnId") : req.get("columnId");
		List<JsonObject> children = childColumns.getOrDefault(parent, Collections.emptyList());
		// Without currentPage (the menus ask for all sub-columns at once) the whole list is sent.
		return json(toArray(req.get("currentPage") == null ? children : page(children, req.get("currentPage"), req.get("pageSize"))));
	}

	private Reply getContentsOfColumn(Request req) {
		List<JsonObject> list = contentsByColumn.getOrDefault(req.get("columnId"), Collections.emptyList());
		return json(toArray(page(list, req.get("currentPage"), req.get("pageSize"))));
	}

	private Reply getContentMainById(Request req) {
		JsonObject c = contents.get(toLong(req.get("contentId")));
		if (c == null) {
			return text(404, "no such content");
		}
		return html(c.has("contentMain") ? c.get("contentMain").getAsString() : "");
	}

	// users and persons

	private Reply register(Request req) {
		String loginName = req.get("loginName");
		String password = req.get("password");
		if (loginName == null || password == null || usersByName.containsKey(loginName)) {
			return success(false);
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", UUID.randomUUID().toString());
		user.addProperty("loginName", loginName);
		user.addProperty("password", password);
		JsonElement info = record(req.params.get("userInfo"));
		user.add("userInfo", info.isJsonObject() ? info : new JsonObject());
		usersByName.put(loginName, user);
		usersById.put(user.get("id").getAsString(), user);
		return success(true);
	}

	private Reply login(Request req) {
		JsonObject user = usersByName.get(req.params.get("loginName"));
		if (user == null || !user.get("password").getAsString().equals(req.params.get("password"))) {
			return success(false);
		}
		JsonObject session = new JsonObject();
		session.addProperty("id", user.get("id").getAsString());
		session.addProperty("loginName", user.get("loginName").getAsString());
		session.addProperty("showName", showName(user));
		if (user.has("pid")) {
			session.addProperty("pid", user.get("pid").getAsString());
		}
		JsonObject reply = new JsonObject();
		reply.add("SESSION_USER", session);
		return json(reply);
	}

	private Reply forgetPassword(Request req) {
		String loginName = req.get("loginName");
		if (loginName == null || !usersByName.containsKey(loginName)) {
			return success(false);
		}
		// No mail goes out from here; the request is recorded.
		passwordResets.add(loginName);
		return success(true);
	}

	private Reply getPersonByPid(Request req) {
		JsonObject person = persons.get(toLong(req.get("personId")));
		if (person == null) {
			return success(false);
		}
		JsonObject reply = new JsonObject();
		reply.add("person", person.deepCopy());
		return json(reply);
	}

	private Reply savePerson(Request req) {
		JsonElement sent = req.get("personJson") == null ? null : record(req.get("personJson"));
		if (sent == null || !sent.isJsonObject()) {
			return text(400, "personJson is not a JSON object");
		}
		JsonObject person = sent.getAsJsonObject();
		Long personId = person.has("personId") && person.get("personId").isJsonPrimitive()
				? toLong(person.get("personId").getAsString()) : null;
		if (personId == null) {
			personId = nextId++;
		}
		person.addProperty("personId", personId);
		if (req.files.containsKey("photo")) {
			// A new path for every photo, so the app's image cache does not keep the old one.
			person.addProperty("personPhoto", store("upload/person/", req.files.get("photo"), req.fileNames.get("photo")));
		}
		persons.put(personId, person);
		JsonObject user = usersById.get(req.params.get("userId"));
		if (user != null) {
			user.addProperty("pid", String.valueOf(personId));
		}
		// The app reads this reply with a plain Gson (no date format), so date values are left out.
		JsonObject reply = new JsonObject();
		for (Map.Entry<String, JsonElement> e : person.entrySet()) {
			JsonElement v = e.getValue();
			if (!(v.isJsonPrimitive() && DATE_TIME.matcher(v.getAsString()).matches())) {
				reply.add(e.getKey(), v.deepCopy());
			}
		}
		return json(reply);
	}

	private String showName(JsonObject user) {
		JsonObject info = user.getAsJsonObject("userInfo");
		if (info.has("userName") && !info.get("userName").getAsString().isEmpty()) {
			return info.get("userName").getAsString();
		}
		return user.get("loginName").getAsString();
	}

	private JsonObject personOf(JsonObject user) {
		return user == null || !user.has("pid") ? null : persons.get(user.get("pid").getAsLong());
	}

	// comments (on articles and on leave-messages)

	private Reply postComment(Request req) {
		Long contentId = toLong(req.get("contentId"));
		String content = req.params.get("content");
		if (contentId == null || content == null || content.isEmpty()) {
			return text("fail");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId++);
		c.addProperty("contentId", contentId);
		if (req.get("userId") != null) {
			c.addProperty("userId", req.get("userId"));
		}
		c.addProperty("time", LocalDateTime.now().format(TIME));
		c.addProperty("text", content);
		comments.add(0, c);
		return text("success");
	}

	private List<JsonObject> commentsOf(Long contentId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : comments) {
			if (c.get("contentId").getAsLong() == (contentId == null ? -1 : contentId)) {
				list.add(c);
			}
		}
		return list;
	}

	private Reply loadComments(Request req) {
		JsonArray result = new JsonArray();
		for (JsonObject c : page(commentsOf(toLong(req.get("contentId"))), req.get("currentPage"), req.get("pageSize"))) {
			JsonObject row = new JsonObject();
			row.addProperty("COMMENTID", c.get("id").getAsString());
			JsonObject user = c.has("userId") ? usersById.get(c.get("userId").getAsString()) : null;
			if (user != null) {
				JsonObject person = personOf(user);
				boolean named = person != null && person.has("personName") && !person.get("personName").getAsString().isEmpty();
				row.addProperty("USERNAME", named ? person.get("personName").getAsString() : showName(user));
				row.addProperty("LOGINNAME", user.get("loginName").getAsString());
				if (person != null && person.has("personPhoto")) {
					row.addProperty("PERSONPHOTO", person.get("personPhoto").getAsString());
				}
			}
			row.addProperty("COMMENTTIME", c.get("time").getAsString());
			row.addProperty("COMMENTMAIN", c.get("text").getAsString());
			result.add(row);
		}
		return json(result);
	}

	private Reply commentCount(Request req) {
		JsonObject o = new JsonObject();
		o.addProperty("count", commentsOf(toLong(req.get("contentId"))).size());
		return json(o);
	}

	// favourites

	private Reply saveFavourite(Request req) {
		String userId = req.get("userId");
		Long contentId = toLong(req.get("contentId"));
		if (userId == null || !usersById.containsKey(userId)) {
			return text("fail");
		}
		if (contentId == null || !contents.containsKey(contentId)) {
			return text("no");
		}
		List<Long> list = favourites.computeIfAbsent(userId, k -> new ArrayList<>());
		if (list.contains(contentId)) {
			return text("exists");
		}
		list.add(0, contentId);
		return text("success");
	}

	private Reply validateFavourite(Request req) {
		List<Long> list = favourites.getOrDefault(req.get("userId"), Collections.emptyList());
		return text(list.contains(toLong(req.get("contentId"))) ? "exists" : "no");
	}

	private Reply deleteFavourite(Request req) {
		List<Long> list = favourites.getOrDefault(req.get("userId"), new ArrayList<>());
		return text(list.remove(toLong(req.get("contentId"))) ? "success" : "fail");
	}

	private Reply favouriteContents(Request req) {
		List<JsonObject> list = new ArrayList<>();
		for (Long id : favourites.getOrDefault(req.get("userId"), Collections.emptyList())) {
			list.add(contents.get(id));
		}
		return json(toArray(page(list, req.get("currentPage"), req.get("pageSize"))));
	}

	private Reply favouriteNum(Request req) {
		return text(String.valueOf(favourites.getOrDefault(req.get("userId"), Collections.emptyList()).size()));
	}

	// leave-messages

	private Reply leaveMessage(Request req) {
		String typeId = req.get("typeId");
		String text = req.get("meassge");
		if (typeId == null || text == null) {
			return success(false);
		}
		JsonObject user = usersById.get(req.params.get("userId"));
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId++);
		m.addProperty("typeId", typeId);
		m.addProperty("content", text);
		m.addProperty("userName", user == null ? "" : showName(user));
		m.addProperty("time", LocalDateTime.now().format(TIME));
		leaveMessages.add(m);
		return success(true);
	}

	private Reply leaveMessageList(Request req) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject m : leaveMessages) {
			if (m.get("typeId").getAsString().equals(req.get("typeId"))) {
				list.add(m);
			}
		}
		list.sort(Comparator.comparing((JsonObject m) -> m.get("time").getAsString())
				.thenComparing(m -> m.get("id").getAsLong()).reversed());
		JsonArray result = new JsonArray();
		for (JsonObject m : page(list, req.get("currentPage"), req.get("pageSize"))) {
			// The app casts every value to String, so all of them are sent as strings.
			JsonObject row = new JsonObject();
			row.addProperty("contentId", m.get("id").getAsString());
			row.addProperty("content", m.get("content").getAsString());
			row.addProperty("userName", m.get("userName").getAsString());
			row.addProperty("time", m.get("time").getAsString());
			row.addProperty("count", String.valueOf(commentsOf(m.get("id").getAsLong()).size()));
			result.add(row);
		}
		return json(result);
	}

	// photos

	private Reply uploadPhoto(Request req) {
		byte[] file = req.files.get("file");
		Long themeId = toLong(req.get("themeId"));
		if (file == null || file.length == 0 || (req.get("themeId") != null && theme(themeId) == null)) {
			return success(false);
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", nextId++);
		if (themeId != null) {
			p.addProperty("themeId", themeId);
		}
		if (req.get("userId") != null) {
			p.addProperty("userId", req.get("userId"));
		}
		p.addProperty("path", store("upload/camera/", file, req.fileNames.get("file")));
		p.addProperty("desc", req.params.getOrDefault("desc", ""));
		p.addProperty("time", LocalDateTime.now().format(TIME));
		photos.add(0, p);
		return success(true);
	}

	private JsonObject theme(Long themeId) {
		for (JsonObject t : objects(data.getAsJsonArray("cameraThemes"))) {
			if (themeId != null && t.get("themeId").getAsLong() == themeId) {
				return t;
			}
		}
		return null;
	}

	private List<JsonObject> photosOf(Long themeId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : photos) {
			Long t = p.has("themeId") ? p.get("themeId").getAsLong() : null;
			if (themeId == null ? t == null : themeId.equals(t)) {
				list.add(p);
			}
		}
		return list;
	}

	private Reply cameraThemes(Request req) {
		JsonArray result = new JsonArray();
		for (JsonObject t : page(objects(data.getAsJsonArray("cameraThemes")), req.get("currentPage"), req.get("pageSize"))) {
			JsonObject row = t.deepCopy();
			JsonArray newest = new JsonArray();
			for (JsonObject p : photosOf(t.get("themeId").getAsLong())) {
				if (newest.size() < 5) {
					newest.add(p.get("path").getAsString());
				}
			}
			row.add("newCameraPathList", newest);
			result.add(row);
		}
		return json(result);
	}

	private Reply cameraList(Request req) {
		JsonArray result = new JsonArray();
		for (JsonObject p : page(photosOf(toLong(req.get("themeId"))), req.get("currentPage"), req.get("pageSize"))) {
			JsonObject row = new JsonObject();
			row.addProperty("CAMERAID", p.get("id").getAsString());
			row.addProperty("PHOTOPATH", p.get("path").getAsString());
			JsonObject user = p.has("userId") ? usersById.get(p.get("userId").getAsString()) : null;
			if (user != null) {
				row.addProperty("LOGINNAME", user.get("loginName").getAsString());
			}
			row.addProperty("UPLOADDATE", p.get("time").getAsString());
			row.addProperty("CAMERADESC", p.get("desc").getAsString());
			result.add(row);
		}
		return json(result);
	}

	// version, short url, pages, files

	private Reply appVersion() {
		JsonObject o = new JsonObject();
		o.addProperty("versionName", data.get("latestVersion").getAsString());
		o.addProperty("downloadUrl", getBaseUrl() + "/download/index.html?appId=" + APP_ID);
		return json(o);
	}

	private Reply shorten(Request req) {
		String longUrl = req.get("url_long");
		if (longUrl == null) {
			return text(400, "url_long is missing");
		}
		String code = null;
		for (Map.Entry<String, String> e : shortUrls.entrySet()) {
			if (e.getValue().equals(longUrl)) {
				code = e.getKey();
			}
		}
		if (code == null) {
			code = Long.toString(nextId++, 36);
			shortUrls.put(code, longUrl);
		}
		JsonObject o = new JsonObject();
		o.addProperty("url_short", getBaseUrl() + "/s/" + code);
		o.addProperty("url_long", longUrl);
		o.addProperty("type", 0);
		JsonArray result = new JsonArray();
		result.add(o);
		return json(result);
	}

	private Reply sharePage(Request req) {
		JsonObject c = contents.get(toLong(req.get("id")));
		String title = c != null ? c.get("contentTitle").getAsString() : req.params.getOrDefault("title", "");
		String body = c != null && c.has("contentMain") ? c.get("contentMain").getAsString() : "";
		return html("<html><head><meta charset='utf-8'><base href='" + getBaseUrl() + "/'><title>" + escape(title)
				+ "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>");
	}

	private Reply file(String path) {
		File f = null;
		if (uploads.containsKey(path)) {
			f = uploads.get(path).toFile();
		} else {
			// data.json maps path prefixes to placeholder images; the longest prefix wins.
			String match = null;
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("images").entrySet()) {
				if (path.startsWith(e.getKey()) && (match == null || e.getKey().length() > match.length())) {
					match = e.getKey();
				}
			}
			if (match != null) {
				f = new File(filesDir, data.getAsJsonObject("images").get(match).getAsString());
			}
		}
		if (f == null || !f.isFile()) {
			return text(404, "not found: " + path);
		}
		try {
			return new Reply(200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			return text(500, String.valueOf(e));
		}
	}

	/** Stores an uploaded file and returns the relative path it is served under. */
	private String store(String folder, byte[] content, String fileName) {
		String ext;
		if (fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
			ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		} else {
			ext = content.length > 3 && content[1] == 'P' && content[2] == 'N' && content[3] == 'G' ? ".png" : ".jpg";
		}
		String name = UUID.randomUUID().toString().replace("-", "") + ext;
		Path target = uploadDir.resolve(name);
		try {
			Files.write(target, content);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		uploads.put(folder + name, target);
		return folder + name;
	}

	// ------------------------------------------------------------------ helpers

	private static List<JsonObject> objects(JsonArray array) {
		List<JsonObject> list = new ArrayList<>();
		if (array != null) {
			array.forEach(e -> list.add(e.getAsJsonObject()));
		}
		return list;
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(o -> array.add(o.deepCopy()));
		return array;
	}

	/** 1-based pages; pageSize defaults to 10; a page past the end is empty. */
	private static List<JsonObject> page(List<JsonObject> list, String currentPage, String pageSize) {
		Long page = toLong(currentPage);
		Long size = toLong(pageSize);
		long p = page == null || page < 1 ? 1 : page;
		long s = size == null || size < 1 ? 10 : size;
		long from = Math.min(list.size(), (p - 1) * s);
		return list.subList((int) from, (int) Math.min(list.size(), from + s));
	}

	private static Long toLong(String value) {
		try {
			return value == null ? null : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A posted JSON field as JSON, or as a JSON string when it does not parse. */
	private static JsonElement record(String value) {
		if (value == null) {
			return new JsonObject();
		}
		try {
			return JsonParser.parseString(value);
		} catch (RuntimeException e) {
			return new JsonPrimitive(value);
		}
	}

	/** Percent-encodes what an HTTP header cannot carry (non-ASCII, spaces) in a URL. */
	private static String asciiUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			sb.append(b > 32 && b < 127 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
}
