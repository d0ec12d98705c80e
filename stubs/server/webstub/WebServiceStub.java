/*
 * Stand-in for the servers the app talks to, none of which can be reached here: the fleet
 * company's web service (a gateway over database routines, the server that commands the fleet's
 * devices), its SignalR push hub, the OpenWeatherMap current-weather API and HERE's routing API.
 * One small program on the JDK's own HTTP server, no dependencies; it answers from the rows a JSON
 * data file holds per routine name and records every write the app sends.
 *
 *   java stubs/server/webstub/WebServiceStub.java <port> <data file>
 *   (from tests: WebServiceStub.start(0, file), port(), addRow(routine, json), log(), rows(routine),
 *   stop())
 *
 * The app reaches the web service through its DBSERVER setting (http://127.0.0.1:<port>/Service/);
 * the hosts it names with no setting reach this server through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>): such a request line carries an absolute
 * URI, and the server answers it by its path.
 *
 * Web service, under any path ending in /Service/<operation> (a doubled slash is fine):
 *   InitializeSession  POST of the routines XML (login and password in base64, as its _encoding
 *                      options say) or of "...?login=..&password=.." (plain, URL-encoded), or GET
 *                      with those parameters: {"success":{"token":"…"}} when they match a user of
 *                      the data file, else the error reply {"error":{"code":…,"message":"…"}}.
 *   killSession?token= ends the token: {"success":{"token":"…"}}.
 *   ExecuteReturnSet?value=<routines XML>&token=…   each routine named gets the rows held under its
 *                      name whose columns match its arguments: an argument p_X must equal column X
 *                      (p_Xs: X is one of a comma list); an empty or "null" argument, a timestamp
 *                      argument (a range bound) or an absent column does not filter. One routine:
 *                      {routine:[rows]}; several: {"resultSet":{routine:[rows],…}}.
 *   ExecuteScalar?value=…&token=…, ExecuteScalarPOST?token= and ExecuteNonQueryPOST?token= (XML
 *                      body): {routine:{"returnValue":v}} (resultSet-wrapped for several). A
 *                      routine with rows is a lookup: v is the "returnValue" column of its first
 *                      matching row. Any other routine is a write: it is logged with its arguments
 *                      (base64 ones decoded as its _encoding options say); an update/upsert routine
 *                      sets column X from each p_X on every held row whose id columns (p_…id) that
 *                      it holds, at least one, all match; an insert routine named in "inserts"
 *                      adds a row under the routine that reads it back (its arguments in that
 *                      routine's columns, a new id);
 *                      v is the routine's entry in "returns" ("$p_x" echoes that argument,
 *                      "$newid" gives a new id, the new row's for an insert), or 1.
 *   A missing or ended token gets the error reply.  GET /Service/log: [{routine, args}, …].
 *
 * Data file: {"users":[{"login","password"}], "routines":{name:[rows]}, "returns":{name:value},
 * "argColumns":{routine:{"p_status":"state"}} (arguments whose column has another name),
 * "inserts":{insert routine: routine that reads its rows},
 * "places":[current-weather entries in OpenWeatherMap's shape, with coord]}. In a row, "@today"
 * with an optional +HH:MM or -HH:MM stands for that local time of today in epoch milliseconds
 * (e.g. "/Date(@today+08:30)/"), and {"sensorrecords":[[time, s1, s2, s3, s4], …]} stands for the
 * device's raw record block as the app decodes it (utils/tools.getrawdatacoordinates): base64 of
 * gzip of one header byte, then per record big-endian: 4 bytes seconds since 2000-01-01, 4 + 4 + 11
 * bytes not read, 1 byte record type 52, four 4-byte sensor values (hundredths of a kelvin), 37
 * bytes not read.
 *
 * Outside APIs, by path, with no key check: /data/2.5/weather?lat=&lon= gives the nearest place of
 * the data file in OpenWeatherMap's current-weather shape at the given position;
 * …/calculateroute.json?waypoint0=geo!lat,lon&waypoint1=geo!lat,lon gives a one-leg route in the
 * shape of HERE's routing response. (HERE's API is called over https, which the proxy setting does
 * not bring here: this server speaks plain http only.)
 *
 * Push hub (the client side is stubs/java/microsoft/aspnet/signalr/client): POST
 * /signalr/connect?hub= gives {"connectionId"} (with &connectionId= it takes that one again, as
 * after a lost connection); GET /signalr/poll?connectionId= holds up to 10 s
 * and gives [{"method","args"}]; POST /signalr/invoke?connectionId= takes {"method","args"}.
 * PassRegistration(info) answers IsRegistrationPassed(receiverId, "Ok", entities, recorded);
 * Subscribe(receiverId, entities json, _) answers IsSubscribed("SI100", …);
 * CreateClientEntitiesAsJson(receiverId) answers GetClientEntitiesAsJson(entities); ping nothing.
 * A row changed by a write (Action "2") or added by addRow (Action "3") is pushed as
 * GetRecordChange({"TableName","Action","Record"}) to every connection whose subscribed entity
 * covers its routine (gpsb_<parent_entity_name>_filter…) and whose where_clause (field==value)
 * it meets; Record is the JSON text of the entity's fields, dates as yyyy-MM-dd'T'HH:mm:ssZ.
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class WebServiceStub {
    private static final Pattern ROUTINE = Pattern.compile("<_routine>(.*?)</_routine>", Pattern.DOTALL);
    private static final Pattern NAME = Pattern.compile("<_name>(.*?)</_name>", Pattern.DOTALL);
    private static final Pattern ARGUMENTS = Pattern.compile("<_arguments>(.*?)</_arguments>", Pattern.DOTALL);
    private static final Pattern ARGUMENT = Pattern.compile("<([A-Za-z_]\\w*)[^>]*>(.*?)</\\1\\s*>", Pattern.DOTALL);
    private static final Pattern ENCODING = Pattern.compile("<_encoding\\s+field\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}.*");
    private static final Pattern TODAY = Pattern.compile("@today(?:([+-])(\\d{1,3}):(\\d{2}))?");
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((\\d+)\\)/");
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]X");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Map<String, Object>> users;
    private final Map<String, Object> routines;
    private final Map<String, Object> returns;
    private final Map<String, Object> argColumns;
    private final Map<String, Object> inserts;
    private final List<Object> places;
    private final List<Object> log = new ArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, BlockingQueue<Object>> connections = new ConcurrentHashMap<>();
    private final Map<String, String> receiverOf = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> entities = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private WebServiceStub(int port, Path dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        users = (List<Map<String, Object>>) (List<?>) data.getOrDefault("users", new ArrayList<>());
        routines = (Map<String, Object>) data.getOrDefault("routines", new LinkedHashMap<>());
        returns = (Map<String, Object>) data.getOrDefault("returns", new LinkedHashMap<>());
        argColumns = (Map<String, Object>) data.getOrDefault("argColumns", new LinkedHashMap<>());
        inserts = (Map<String, Object>) data.getOrDefault("inserts", new LinkedHashMap<>());
        places = (List<Object>) data.getOrDefault("places", new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static WebServiceStub start(int port, Path dataFile) throws IOException {
        return new WebServiceStub(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Web-service stand-in on http://127.0.0.1:" + stub.port() + "/Service/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds a row under the routine's name, as the office would, and pushes it to its subscribers. */
    @SuppressWarnings("unchecked")
    public void addRow(String routine, String jsonObject) {
        Map<String, Object> row = (Map<String, Object>) Json.parse(jsonObject);
        synchronized (this) {
            ((List<Object>) routines.computeIfAbsent(routine, name -> new ArrayList<>())).add(row);
        }
        push(routine, row, "3");
    }

    /** The writes recorded so far: [{"routine":…,"args":{…}},…]. */
    public synchronized String log() {
        return Json.write(log);
    }

    /** The rows held under a routine's name, as the web service would return them all. */
    public synchronized String rows(String routine) {
        return Json.write(expand(held(routine)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object reply;
        try {
            if (path.startsWith("/signalr/")) {
                reply = hub(path.substring("/signalr/".length()), query, body);
            } else if (path.endsWith("/data/2.5/weather")) {
                reply = weather(query);
            } else if (path.endsWith("/calculateroute.json")) {
                reply = route(query);
            } else if (path.contains("/Service/")) {
                reply = service(path.substring(path.lastIndexOf('/') + 1), query, body);
            } else {
                reply = null;
            }
        } catch (InterruptedException e) {
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes = Json.write(reply == null ? error(404, "No such path: " + path) : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- web service ----

    private Object service(String operation, Map<String, String> query, String body) {
        switch (operation) {
            case "log":
                return Json.parse(log());
            case "InitializeSession":
                return initializeSession(query, body);
            case "killSession":
                String ended = query.get("token");
                return ended != null && tokens.remove(ended) != null ? map("success", map("token", ended)) : error(401, "Invalid token");
            default:
        }
        if (!tokens.containsKey(query.getOrDefault("token", ""))) {
            return error(401, "Invalid token");
        }
        switch (operation) {
            case "ExecuteReturnSet":
                return answer(routines(query.get("value")), false);
            case "ExecuteScalar":
                return answer(routines(query.get("value")), true);
            case "ExecuteScalarPOST":
            case "ExecuteNonQueryPOST":
                return answer(routines(body), true);
            default:
                return null;
        }
    }

    private Object initializeSession(Map<String, String> query, String body) {
        Map<String, String> credentials = new HashMap<>(query);
        if (body.trim().startsWith("<")) {
            for (Routine routine : routines(body)) {
                routine.args.forEach((key, value) -> credentials.put(key, String.valueOf(value)));
            }
        } else if (body.contains("login=")) {
            credentials.putAll(query(body.substring(body.indexOf('?') + 1)));
        }
        for (Map<String, Object> user : users) {
            if (String.valueOf(user.get("login")).equalsIgnoreCase(credentials.get("login"))
                    && String.valueOf(user.get("password")).equals(credentials.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, String.valueOf(user.get("login")));
                return map("success", map("token", token));
            }
        }
        return error(401, "Invalid login or password");
    }

    private Object answer(List<Routine> calls, boolean scalar) {
        Map<String, Object> results = new LinkedHashMap<>();
        for (Routine call : calls) {
            Object result;
            if (!scalar) {
                result = select(call);
            } else if (isLookup(call.name)) {
                List<Object> found = select(call);
                result = map("returnValue", found.isEmpty() ? null : ((Map<?, ?>) found.get(0)).get("returnValue"));
            } else {
                result = map("returnValue", write(call));
            }
            results.put(call.name, result);
        }
        return calls.size() == 1 ? results : map("resultSet", results);
    }

    private synchronized boolean isLookup(String routine) {
        return routines.containsKey(routine);
    }

    private synchronized List<Object> select(Routine call) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> row : held(call.name)) {
            if (matches(row, call.args)) {
                found.add(expand(row));
            }
        }
        return found;
    }

    private static boolean matches(Map<String, Object> row, Map<String, Object> args) {
        for (Map.Entry<String, Object> arg : args.entrySet()) {
            if (!arg.getKey().startsWith("p_") || !(arg.getValue() instanceof String) || !filters((String) arg.getValue())) {
                continue;
            }
            String value = (String) arg.getValue();
            String column = arg.getKey().substring(2);
            String single = column.replaceFirst("s$", "");
            if (row.containsKey(column)) {
                if (!same(row.get(column), value)) {
                    return false;
                }
            } else if (row.containsKey(single)) {
                boolean any = false;
                for (String one : value.split(",")) {
                    any |= same(row.get(single), one.trim());
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean filters(String value) {
        return !value.isEmpty() && !value.equals("null") && !TIMESTAMP.matcher(value).matches();
    }

    private static boolean same(Object column, String value) {
        if (column instanceof Number) {
            try {
                return new BigDecimal(column.toString()).compareTo(new BigDecimal(value.trim())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return column != null && String.valueOf(column).equalsIgnoreCase(value.trim());
    }

    @SuppressWarnings("unchecked")
    private Object write(Routine call) {
        List<Object[]> changed = new ArrayList<>();
        Long newId = inserts.containsKey(call.name) ? ids.incrementAndGet() : null;
        synchronized (this) {
            log.add(map("routine", call.name, "args", call.args));
            if (call.name.contains("update") || call.name.contains("upsert")) {
                apply(call, changed);
            }
            if (newId != null) {
                insert(call, (String) inserts.get(call.name), newId);
            }
        }
        for (Object[] change : changed) {
            push((String) change[0], (Map<String, Object>) change[1], "2");
        }
        Object spec = returns.getOrDefault(call.name, 1L);
        if ("$newid".equals(spec)) {
            return newId != null ? newId : ids.incrementAndGet();
        }
        if (spec instanceof String && ((String) spec).startsWith("$")) {
            Object echoed = call.args.get(((String) spec).substring(1));
            return echoed instanceof String && ((String) echoed).matches("-?\\d+") ? (Object) Long.valueOf((String) echoed) : echoed;
        }
        return spec;
    }

    /** The routine's p_ arguments that hold a value, by the column each names ("argColumns" for another name). */
    @SuppressWarnings("unchecked")
    private Map<String, String> columns(Routine call) {
        Map<String, Object> alias = (Map<String, Object>) argColumns.getOrDefault(call.name, new HashMap<>());
        Map<String, String> columns = new LinkedHashMap<>();
        call.args.forEach((name, value) -> {
            if (name.startsWith("p_") && value instanceof String && !((String) value).isEmpty() && !value.equals("null")) {
                columns.put(String.valueOf(alias.getOrDefault(name, name.substring(2))), (String) value);
            }
        });
        return columns;
    }

    private void apply(Routine call, List<Object[]> changed) {
        Map<String, String> keys = new LinkedHashMap<>();
        Map<String, String> values = new LinkedHashMap<>();
        columns(call).forEach((column, value) -> (column.endsWith("id") ? keys : values).put(column, value));
        if (keys.isEmpty()) {
            return;
        }
        for (String routine : routines.keySet()) {
            for (Map<String, Object> row : held(routine)) {
                // as a read matches: on the id columns that the row holds, at least one
                if (keys.keySet().stream().noneMatch(row::containsKey) || !sameIds(row, keys)) {
                    continue;
                }
                boolean hit = false;
                for (Map.Entry<String, String> value : values.entrySet()) {
                    if (row.containsKey(value.getKey())) {
                        row.put(value.getKey(), convert(row.get(value.getKey()), value.getValue()));
                        hit = true;
                    }
                }
                if (hit) {
                    changed.add(new Object[]{routine, row});
                }
            }
        }
    }

    /**
     * A new row under the routine that reads it back, in the columns of the held row that shares
     * its id arguments (the same unit and sender), else of the first: the first column takes the
     * new id, a column named by an argument its value, a date the time now, any other column that
     * row's value (the unit's company, vehicle, receiver).
     */
    @SuppressWarnings("unchecked")
    private void insert(Routine call, String into, long newId) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) routines.computeIfAbsent(into, name -> new ArrayList<>());
        Map<String, String> given = columns(call);
        Map<String, Object> template = rows.stream().filter(row -> sameIds(row, given)).findFirst()
                .orElse(rows.isEmpty() ? new HashMap<>() : rows.get(0));
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> column : template.entrySet()) {
            Object old = column.getValue();
            if (row.isEmpty()) {
                row.put(column.getKey(), newId);
            } else if (given.containsKey(column.getKey())) {
                row.put(column.getKey(), convert(old, given.get(column.getKey())));
            } else {
                row.put(column.getKey(), old instanceof String && ((String) old).startsWith("/Date(") ? "/Date(" + System.currentTimeMillis() + ")/" : old);
            }
        }
        rows.add(row);
    }

    /** Whether each id column of the given ones that the row holds has the given value. */
    private static boolean sameIds(Map<String, Object> row, Map<String, String> given) {
        return given.entrySet().stream().allMatch(arg ->
                !arg.getKey().endsWith("id") || !row.containsKey(arg.getKey()) || same(row.get(arg.getKey()), arg.getValue()));
    }

    /** The new value in the form the column already has. */
    private static Object convert(Object old, String value) {
        if (old instanceof String && ((String) old).startsWith("/Date(") && TIMESTAMP.matcher(value).matches()) {
            return "/Date(" + OffsetDateTime.parse(value, TIMESTAMP_FORMAT).toInstant().toEpochMilli() + ")/";
        }
        if (old instanceof Boolean) {
            return Boolean.valueOf(value);
        }
        if (old instanceof Number) {
            try {
                return value.matches("-?\\d+") ? (Object) Long.valueOf(value) : (Object) Double.valueOf(value);
            } catch (NumberFormatException e) {
                return value;
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> held(String routine) {
        return (List<Map<String, Object>>) routines.getOrDefault(routine, new ArrayList<>());
    }

    private static final class Routine {
        final String name;
        final Map<String, Object> args = new LinkedHashMap<>();

        Routine(String name) {
            this.name = name;
        }
    }

    /** The routines of a request, each with its arguments (a repeated argument gives a list). */
    @SuppressWarnings("unchecked")
    private static List<Routine> routines(String xml) {
        List<Routine> list = new ArrayList<>();
        Matcher routine = ROUTINE.matcher(xml == null ? "" : xml);
        while (routine.find()) {
            String text = routine.group(1);
            Routine call = new Routine(first(NAME, text).trim());
            Set<String> encoded = new HashSet<>();
            Matcher encoding = ENCODING.matcher(text);
            while (encoding.find()) {
                encoded.add(encoding.group(1).trim());
            }
            Matcher argument = ARGUMENT.matcher(first(ARGUMENTS, text));
            while (argument.find()) {
                String name = argument.group(1);
                String value = argument.group(2).trim();
                if (encoded.contains(name) && filters(value)) {
                    value = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
                }
                Object old = call.args.get(name);
                if (!call.args.containsKey(name)) {
                    call.args.put(name, value);
                } else if (old instanceof List) {
                    ((List<Object>) old).add(value);
                } else {
                    List<Object> values = new ArrayList<>();
                    values.add(old);
                    values.add(value);
                    call.args.put(name, values);
                }
            }
            list.add(call);
        }
        return list;
    }

    private static String first(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A copy of a held value with "@today…" and sensor record blocks worked out. */
    @SuppressWarnings("unchecked")
    private static Object expand(Object value) {
        if (value instanceof String) {
            Matcher today = TODAY.matcher((String) value);
            StringBuilder out = new StringBuilder();
            while (today.find()) {
                long offset = today.group(1) == null ? 0
                        : (Long.parseLong(today.group(2)) * 60 + Long.parseLong(today.group(3))) * 60000L * (today.group(1).equals("-") ? -1 : 1);
                today.appendReplacement(out, Long.toString(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + offset));
            }
            return today.appendTail(out).toString();
        }
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("sensorrecords")) {
            return sensorRecords((List<Object>) ((Map<?, ?>) value).get("sensorrecords"));
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((key, item) -> copy.put(key, expand(item)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(expand(item));
            }
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static String sensorRecords(List<Object> records) {
        ByteBuffer block = ByteBuffer.allocate(1 + 77 * records.size());
        block.put((byte) records.size());
        for (Object item : records) {
            List<Object> record = (List<Object>) item;
            long millis = Long.parseLong(String.valueOf(expand(record.get(0))));
            block.putInt((int) (millis / 1000 - 946684800L));
            block.position(block.position() + 4 + 4 + 11);
            block.put((byte) 52);
            for (int i = 1; i <= 4; i++) {
                block.putInt(((Number) record.get(i)).intValue());
            }
            block.position(block.position() + 37);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(block.array());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(zipped.toByteArray());
    }

    private static Map<String, Object> error(int code, String message) {
        return map("error", map("code", (long) code, "message", message));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- push hub ----

    @SuppressWarnings("unchecked")
    private Object hub(String operation, Map<String, String> query, String body) throws InterruptedException {
        String connection = query.get("connectionId");
        switch (operation) {
            case "connect":
                String id = connection != null ? connection : UUID.randomUUID().toString();
                connections.computeIfAbsent(id, key -> new LinkedBlockingQueue<>());
                return map("connectionId", id);
            case "poll":
                if (connection == null) {
                    return null;
                }
                BlockingQueue<Object> queue = connections.computeIfAbsent(connection, key -> new LinkedBlockingQueue<>());
                List<Object> events = new ArrayList<>();
                Object event = queue.poll(10, TimeUnit.SECONDS);
                if (event != null) {
                    events.add(event);
                    queue.drainTo(events);
                }
                return events;
            case "invoke":
                if (connection == null) {
                    return null;
                }
                Map<String, Object> call = (Map<String, Object>) Json.parse(body);
                invoke(connection, String.valueOf(call.get("method")), (List<Object>) call.getOrDefault("args", new ArrayList<>()));
                return map("connectionId", connection);
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void invoke(String connection, String method, List<Object> args) {
        Object first = args.isEmpty() ? null : args.get(0);
        switch (method) {
            case "PassRegistration":
                Map<String, Object> info = first instanceof Map ? (Map<String, Object>) first : new HashMap<>();
                boolean known = users.stream().anyMatch(user -> String.valueOf(user.get("login")).equalsIgnoreCase(String.valueOf(info.get("Login")))
                        && String.valueOf(user.get("password")).equals(String.valueOf(info.get("Password"))));
                if (!known) {
                    send(connection, "IsRegistrationPassed", null, "Login failed", "", "false");
                    break;
                }
                String receiver = info.get("ReceiverId") != null ? String.valueOf(info.get("ReceiverId")) : "receiver-" + info.get("Login");
                receiverOf.put(connection, receiver);
                List<Object> recorded = entities.get(receiver);
                send(connection, "IsRegistrationPassed", receiver, "Ok", recorded == null ? "" : Json.write(recorded), String.valueOf(recorded != null));
                break;
            case "Subscribe":
                if (first == null || !String.valueOf(first).equals(receiverOf.get(connection)) || args.size() < 2) {
                    send(connection, "IsSubscribed", "SE100", "Not registered");
                    break;
                }
                entities.put(String.valueOf(first), (List<Object>) Json.parse(String.valueOf(args.get(1))));
                send(connection, "IsSubscribed", "SI100", "Subscribed");
                break;
            case "CreateClientEntitiesAsJson":
                send(connection, "GetClientEntitiesAsJson", entities.getOrDefault(String.valueOf(first), new ArrayList<>()));
                break;
            default:
        }
    }

    private void send(String connection, String method, Object... args) {
        List<Object> list = new ArrayList<>();
        for (Object arg : args) {
            list.add(arg);
        }
        connections.computeIfAbsent(connection, key -> new LinkedBlockingQueue<>()).add(map("method", method, "args", list));
    }

    @SuppressWarnings("unchecked")
    private void push(String routine, Map<String, Object> row, String action) {
        Map<String, Object> held;
        synchronized (this) {
            held = (Map<String, Object>) expand(row);
        }
        receiverOf.forEach((connection, receiver) -> {
            for (Object item : entities.getOrDefault(receiver, new ArrayList<>())) {
                Map<String, Object> entity = (Map<String, Object>) item;
                Map<String, Object> client = (Map<String, Object>) entity.get("client_entity");
                if (client == null || !routine.startsWith("gpsb_" + entity.get("parent_entity_name") + "_filter")) {
                    continue;
                }
                String[] where = String.valueOf(client.get("where_clause")).split("==");
                if (where.length == 2 && !same(held.get(where[0].trim()), where[1].trim())) {
                    continue;
                }
                Map<String, Object> record = new LinkedHashMap<>();
                for (Object field : (List<Object>) client.getOrDefault("field_names", new ArrayList<>())) {
                    if (held.containsKey(String.valueOf(field))) {
                        record.put(String.valueOf(field), pushValue(held.get(String.valueOf(field))));
                    }
                }
                send(connection, "GetRecordChange", map("TableName", client.get("name"), "Action", action, "Record", Json.write(record)));
            }
        });
    }

    /** Dates go out as the hub writes them: yyyy-MM-dd'T'HH:mm:ssZ. */
    private static Object pushValue(Object value) {
        Matcher date = value instanceof String ? JSON_DATE.matcher((String) value) : null;
        if (date == null || !date.matches()) {
            return value;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(Long.parseLong(date.group(1))));
    }

    // ---- outside web APIs ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> nearest(double lat, double lon) {
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object item : places) {
            Map<String, Object> place = (Map<String, Object>) item;
            Map<String, Object> coord = (Map<String, Object>) place.get("coord");
            double dLat = ((Number) coord.get("lat")).doubleValue() - lat;
            double dLon = (((Number) coord.get("lon")).doubleValue() - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < bestDistance) {
                bestDistance = dLat * dLat + dLon * dLon;
                best = place;
            }
        }
        return best;
    }

    @SuppressWarnings("unchecked")
    private Object weather(Map<String, String> query) {
        double lat = Double.parseDouble(query.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(query.getOrDefault("lon", "0"));
        Map<String, Object> place = nearest(lat, lon);
        if (place == null) {
            return map("cod", "404", "message", "city not found");
        }
        Map<String, Object> reply = (Map<String, Object>) expand(place);
        reply.put("coord", map("lon", lon, "lat", lat));
        reply.put("dt", System.currentTimeMillis() / 1000);
        return reply;
    }

    private Object route(Map<String, String> query) {
        double[] from = waypoint(query.get("waypoint0"));
        double[] to = waypoint(query.get("waypoint1"));
        Map<String, Object> place = nearest(to[0], to[1]);
        String label = place == null ? "" : String.valueOf(place.get("name"));
        List<Object> maneuvers = new ArrayList<>();
        maneuvers.add(map("position", map("latitude", from[0], "longitude", from[1]), "note", new ArrayList<>()));
        maneuvers.add(map("position", map("latitude", to[0], "longitude", to[1]), "note", new ArrayList<>()));
        List<Object> waypoints = new ArrayList<>();
        waypoints.add(map("linkId", "+0"));
        waypoints.add(map("linkId", "+1"));
        List<Object> legs = new ArrayList<>();
        legs.add(map("end", map("mappedRoadName", label, "label", label), "maneuver", maneuvers));
        List<Object> routes = new ArrayList<>();
        routes.add(map("waypoint", waypoints, "leg", legs, "note", new ArrayList<>()));
        return map("response", map("metaInfo", map("timestamp", OffsetDateTime.now().toString(), "mapVersion", "",
                "moduleVersion", "", "interfaceVersion", "2.6"), "route", routes, "language", "en-us"));
    }

    private static double[] waypoint(String value) {
        String[] parts = (value == null ? "0,0" : value.replaceFirst("^geo!", "")).split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    // ---- minimal JSON ----

    /** Objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double, null is null. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length()) {
                throw new IllegalArgumentException("Trailing text at " + json.at);
            }
            return value;
        }

        private Object value() {
            space();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                space();
                if (text.charAt(at) == '}') {
                    at++;
                    return object;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    object.put(key, value());
                    space();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != '}') {
                    throw new IllegalArgumentException("Expected } at " + (at - 1));
                }
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                space();
                if (text.charAt(at) == ']') {
                    at++;
                    return array;
                }
                do {
                    array.add(value());
                    space();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != ']') {
                    throw new IllegalArgumentException("Expected ] at " + (at - 1));
                }
                return array;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Unexpected '" + c + "' at " + start);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            char c;
            while ((c = text.charAt(at++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(at++);
                    switch (c) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                        default: out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private void expect(char c) {
            if (text.charAt(at++) != c) {
                throw new IllegalArgumentException("Expected " + c + " at " + (at - 1));
            }
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(comma);
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    out.append(comma);
                    write(item, out);
                    comma = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
