// Stand-in for the shop's backend services (the laser router and the services behind it): one small HTTP server.
// POST /laser takes the form that HtmlIBaseService sends (apiCode plus params) and answers JSON, or a failure
// message with status 400; GET /files/... serves the files that fm.file.saveFile wrote.
// Tables are rows (maps) in memory, seeded from seed.json; backend-registry.properties maps each API code to
// "operation table idField".
package stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    /** query keys that are not row fields */
    private static final Set<String> NO_FILTER = Set.of("page", "rows", "order", "fuzzy", "orderStr", "exportFlag", "excelTemplate");

    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();

    private static final Map<String, Integer> LAST_IDS = new HashMap<>();

    private static final Properties REGISTRY = new Properties();

    private static Path filesDir;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in on port " + server.getAddress().getPort() + ", files in " + filesDir.toAbsolutePath());
    }

    /** starts the server on the port (0: a free one) with the seed data */
    public static synchronized HttpServer start(int port) throws IOException {
        REGISTRY.load(new InputStreamReader(BackendStub.class.getResourceAsStream("/backend-registry.properties"), UTF_8));
        TABLES.putAll(MAPPER.readValue(BackendStub.class.getResourceAsStream("/seed.json"),
                new TypeReference<Map<String, List<Map<String, Object>>>>() { }));
        filesDir = Paths.get(System.getProperty("laser.files", "target/laser-files"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/laser", BackendStub::handle);
        server.createContext("/files/", BackendStub::serveFile);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            body = MAPPER.writeValueAsString(call(params));
        } catch (Exception e) {
            status = e instanceof IllegalStateException ? 400 : 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (200 == status ? "application/json" : "text/plain") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        Path path = filesDir.resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (Files.isRegularFile(path)) {
            exchange.sendResponseHeaders(200, Files.size(path));
            Files.copy(path, exchange.getResponseBody());
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static synchronized Object call(Map<String, String> params) throws IOException {
        String apiCode = params.remove("apiCode");
        String[] entry = REGISTRY.getProperty(String.valueOf(apiCode), "").split(" ");
        if (entry.length < 3) {
            throw new IllegalArgumentException("unknown apiCode " + apiCode);
        }
        String tableName = entry[1];
        String idField = entry[2];
        List<Map<String, Object>> table = TABLES.computeIfAbsent(tableName, name -> new ArrayList<>());
        Map<String, Object> row;
        switch (entry[0]) {
            case "save":
                return save(tableName, idField, readMap(jsonParam(params, "{")));
            case "saveBatch":
                List<Object> saved = new ArrayList<>();
                for (Map<String, Object> one : MAPPER.readValue(jsonParam(params, "["), new TypeReference<List<Map<String, Object>>>() { })) {
                    saved.add(save(tableName, idField, one));
                }
                return saved;
            case "get":
                return find(table, idField, params.get(idField));
            case "update":
                Map<String, Object> given = readMap(jsonParam(params, "{"));
                Map<String, Object> target = existing(table, idField, given.get(idField));
                given.forEach((key, value) -> {
                    if (null != value) {
                        target.put(key, value);
                    }
                });
                return target;
            case "delete":
                row = find(table, idField, params.get(idField));
                table.remove(row);
                return row;
            case "updateState":
                row = existing(table, idField, params.get(idField));
                String oldDataState = params.get("oldDataState");
                if (null != oldDataState && !oldDataState.equals(text(row.get("dataState")))) {
                    throw new IllegalStateException("状态已变更");
                }
                row.put("dataState", Integer.valueOf(params.get("dataState")));
                return row;
            case "query":
                return query(table, queryMap(params));
            case "one":
                List<?> list = (List<?>) query(table, queryMap(params)).get("list");
                return list.isEmpty() ? null : list.get(0);
            case "changeQuota":
                return changeQuota(table, idField, queryMap(params));
            case "saveFile":
                return saveFile(tableName, idField, params);
            case "find":
                return search(table, queryMap(params));
            default:
                throw new IllegalArgumentException("unknown operation " + entry[0]);
        }
    }

    /** a new row with every field that came (null ones too): next id, a code when none came, gmtCreate and dataState when absent */
    private static Map<String, Object> save(String tableName, String idField, Map<String, Object> row) {
        int id = LAST_IDS.compute(tableName, (name, last) -> 1 + (null != last ? last
                : TABLES.get(name).stream().mapToInt(one -> Integer.parseInt(text(one.get(idField)))).max().orElse(0)));
        row.put(idField, id);
        if (idField.endsWith("Id")) {
            row.putIfAbsent(idField.substring(0, idField.length() - 2) + "Code", String.valueOf(id));
        }
        row.putIfAbsent("gmtCreate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        row.putIfAbsent("dataState", 0);
        TABLES.get(tableName).add(row);
        return row;
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, String idField, Object id) {
        return table.stream().filter(row -> text(row.get(idField)).equals(text(id))).findFirst().orElse(null);
    }

    private static Map<String, Object> existing(List<Map<String, Object>> table, String idField, Object id) {
        Map<String, Object> row = find(table, idField, id);
        if (null == row) {
            throw new IllegalStateException("数据不存在: " + idField + "=" + id);
        }
        return row;
    }

    /** rows that match every key of the map, sorted by orderStr, one page of them when rows is given */
    private static Map<String, Object> query(List<Map<String, Object>> table, Map<String, Object> map) {
        boolean fuzzy = "true".equals(text(map.get("fuzzy")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table) {
            if (matches(row, map, fuzzy)) {
                rows.add(row);
            }
        }
        if (null != map.get("orderStr")) {
            rows.sort(comparator(text(map.get("orderStr"))));
        }
        int total = rows.size();
        if (null != map.get("rows")) {
            int size = Integer.parseInt(text(map.get("rows")));
            int page = null == map.get("page") ? 1 : Integer.parseInt(text(map.get("page")));
            rows = rows.subList(Math.min(total, (page - 1) * size), Math.min(total, page * size));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", rows);
        result.put("total", total);
        return result;
    }

    private static boolean matches(Map<String, Object> row, Map<String, Object> map, boolean fuzzy) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = text(entry.getValue());
            String field = key.replaceFirst("(Qstart|Qend|Str)$", "");
            if (NO_FILTER.contains(key)) {
                continue;
            }
            if (row.containsKey(key)) {
                String cell = text(row.get(key));
                if (fuzzy ? !cell.contains(value) : !cell.equals(value)) {
                    return false;
                }
            } else if (!field.equals(key) && row.containsKey(field)) {
                int compared = compare(text(row.get(field)), value);
                if (key.endsWith("Qend") ? compared > 0 : compared < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** "GMT_CREATE desc,s2.URECHARGELIST_ID desc": columns, with or without a table alias, to fields */
    private static Comparator<Map<String, Object>> comparator(String orderStr) {
        Comparator<Map<String, Object>> comparator = (a, b) -> 0;
        for (String part : orderStr.split(",")) {
            String[] words = part.trim().split("\\s+");
            String[] column = words[0].substring(words[0].indexOf('.') + 1).toLowerCase().split("_");
            StringBuilder field = new StringBuilder(column[0]);
            for (int i = 1; i < column.length; i++) {
                field.append(Character.toUpperCase(column[i].charAt(0))).append(column[i].substring(1));
            }
            Comparator<Map<String, Object>> one = (a, b) -> compare(text(a.get(field.toString())), text(b.get(field.toString())));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return comparator;
    }

    private static int compare(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** the quota by rechargeId, else by userinfoCode, rechargeType and tenantCode: available money += changeMoney */
    private static Map<String, Object> changeQuota(List<Map<String, Object>> table, String idField, Map<String, Object> map) {
        Map<String, Object> key = new HashMap<>();
        for (String field : null == map.get(idField) ? List.of("userinfoCode", "rechargeType", "tenantCode") : List.of(idField)) {
            if (null != map.get(field)) {
                key.put(field, map.get(field));
            }
        }
        List<?> rows = (List<?>) query(table, key).get("list");
        if (rows.isEmpty() || key.isEmpty()) {
            throw new IllegalStateException("额度不存在");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) rows.get(0);
        row.put("rechargeSmoney", new BigDecimal(text(row.getOrDefault("rechargeSmoney", 0))).add(new BigDecimal(text(map.get("changeMoney")))));
        return row;
    }

    /** writes the file (FileBean bytes: its Base64 text) under the files folder, answers the file row with fileUrl */
    private static Map<String, Object> saveFile(String tableName, String idField, Map<String, String> params) throws IOException {
        Map<String, Object> file = readMap(params.get("fmFileDomainBean"));
        file.remove("fileContext");
        Map<String, Object> fileBean = MAPPER.readValue(params.get("fileBeanList"), new TypeReference<List<Map<String, Object>>>() { }).get(0);
        byte[] content = Base64.getDecoder().decode(Base64.getDecoder().decode(text(fileBean.get("bytes"))));
        Map<String, Object> saved = save(tableName, idField, file);
        String fileUrl = "/" + saved.get("tenantCode") + "/" + saved.get(idField) + "." + fileBean.get("fileType");
        Path path = filesDir.resolve(fileUrl.substring(1));
        Files.createDirectories(path.getParent());
        Files.write(path, content);
        saved.put("fileUrl", fileUrl);
        return saved;
    }

    /** the goods search: rows whose goodsNo, skuNo or goodsName hold searchParam, of the tenant, in channelCodeStr */
    private static Map<String, Object> search(List<Map<String, Object>> table, Map<String, Object> map) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table) {
            for (String field : List.of("goodsNo", "skuNo", "goodsName")) {
                if (row.containsKey(field) && text(row.get(field)).contains(text(map.get("searchParam")))) {
                    found.add(row);
                    break;
                }
            }
        }
        Map<String, Object> filter = new HashMap<>();
        filter.put("tenantCode", map.get("tenantCode"));
        filter.put("page", map.get("page"));
        filter.put("rows", map.get("rows"));
        if (null != map.get("channelCodeStr")) {
            filter.put("channelCode", map.get("channelCodeStr"));
        }
        return query(found, filter);
    }

    private static String jsonParam(Map<String, String> params, String start) {
        return params.values().stream().filter(value -> value.startsWith(start)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no JSON param"));
    }

    private static Map<String, Object> queryMap(Map<String, String> params) throws IOException {
        if (!params.containsKey("map")) {
            return new HashMap<>(params);
        }
        Map<String, Object> map = readMap(params.get("map"));
        return null == map ? new HashMap<>() : map;
    }

    private static Map<String, Object> readMap(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() { });
    }

    private static String text(Object value) {
        return String.valueOf(value);
    }
}
