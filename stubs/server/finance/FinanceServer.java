// Stand-in for the Google and Yahoo finance endpoints the app calls; serves computed answers from
// instruments.tsv and news.tsv on 127.0.0.1 for the start (AppLauncher) and the tests. Not part of the app.
package finance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class FinanceServer {

    static final String DIR = "stubs/server/finance/";
    static final String INSTRUMENT_HEADER = "id\texchange\tsymbol\tyahoo\tname\tcurrency\tlast\tchange\tchangePercent"
            + "\topen\thigh\tlow\tvolume\thigh52\tlow52\tpe\teps\tmarketCap\tbeta\tdivYield\ttime";
    static final String NEWS_HEADER = "symbol\ttitle\tlink\tdate";
    // Column indices of instruments.tsv.
    static final int ID = 0, EXCH = 1, SYM = 2, YAHOO = 3, NAME = 4, CUR = 5, LAST = 6, CHG = 7, PCT = 8, OPEN = 9,
            HIGH = 10, LOW = 11, VOL = 12, H52 = 13, L52 = 14, PE = 15, EPS = 16, MCAP = 17, BETA = 18, DIV = 19, TIME = 20;
    /**
     * Every quote reports this one fixed time, whereas a live Yahoo quote gives the time of its
     * last trade.
     */
    static final long MARKET_TIME =
            ZonedDateTime.of(2026, 12, 15, 16, 0, 0, 0, ZoneId.of("America/New_York")).toEpochSecond();
    static final String JSON = "application/json; charset=utf-8";

    private static List<String[]> instruments = new ArrayList<>();
    private static List<String[]> news = new ArrayList<>();

    private FinanceServer() {
    }

    /** Starts the server once per JVM (also across class loaders) and returns its port. */
    public static int start() {
        // An interned string is shared by every class loader of the JVM, unlike FinanceServer.class.
        synchronized ("finance.FinanceServer.start".intern()) {
            String running = System.getProperty("finance.port");
            if (running != null) {
                return Integer.parseInt(running.trim());
            }
            System.setProperty("java.awt.headless", "true");
            try {
                instruments = read("instruments.tsv", INSTRUMENT_HEADER);
                news = read("news.tsv", NEWS_HEADER);
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", FinanceServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "finance-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                int port = server.getAddress().getPort();
                try {
                    // Redirect drops the host, so every https request in the JVM, for any site,
                    // gets these answers; the real Google and Yahoo endpoints sit on separate
                    // hosts.
                    URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect(port) : null);
                } catch (Error e) {
                    server.stop(0);
                    throw new IllegalStateException("a URLStreamHandlerFactory is already installed", e);
                }
                System.setProperty("finance.port", String.valueOf(port));
                return port;
            } catch (IOException e) {
                throw new IllegalStateException("finance server could not start", e);
            }
        }
    }

    /** Sends every https URL to the local server, keeping path and query. */
    static final class Redirect extends URLStreamHandler {
        private final int port;

        Redirect(int port) {
            this.port = port;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
            String target = "http://127.0.0.1:" + port + fix(path) + (u.getQuery() != null ? "?" + fix(u.getQuery()) : "");
            return new URL(target).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return openConnection(u);
        }

        // The JDK server refuses a raw '|' (and ' ', '^', '"', non-ASCII...): percent-encode those bytes.
        private static String fix(String s) {
            StringBuilder b = new StringBuilder();
            for (byte raw : s.getBytes(StandardCharsets.UTF_8)) {
                int c = raw & 0xff;
                b.append(c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}[]".indexOf(c) >= 0 ? String.format("%%%02X", c) : String.valueOf((char) c));
            }
            return b.toString();
        }
    }

    static List<String[]> read(String file, String header) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8);
        if (lines.isEmpty() || !lines.get(0).equals(header)) {
            throw new IOException(file + ": header must be: " + header.replace('\t', ','));
        }
        int cols = header.split("\t").length;
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] row = line.split("\t", -1);
            if (row.length != cols) {
                throw new IOException(file + ": expected " + cols + " fields in: " + line);
            }
            rows.add(row);
        }
        return rows;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/async/finance_wholepage_price_updates":
                    send(ex, 200, JSON, priceUpdates(p.getOrDefault("async", "")));
                    break;
                case "/complete/search":
                    send(ex, 200, JSON, complete(p.getOrDefault("q", "")));
                    break;
                case "/search":
                    send(ex, 200, "text/html; charset=utf-8", searchPage(p.getOrDefault("q", "")));
                    break;
                case "/rss/2.0/headline":
                    send(ex, 200, "application/rss+xml; charset=utf-8", rss(p.getOrDefault("s", "")));
                    break;
                case "/v7/finance/quote":
                    send(ex, 200, JSON, yahooQuote(p.getOrDefault("symbols", "")));
                    break;
                case "/finance/getchart":
                    // The app asks with either the Google symbol (.DJI) or the Yahoo one (^DJI, BARC.L).
                    String q = p.getOrDefault("q", "").trim();
                    String[] r = find(SYM, q);
                    if (r == null) {
                        r = find(YAHOO, q);
                    }
                    if (r == null) {
                        notFound(ex);
                    } else {
                        send(ex, 200, "image/png", chart(r));
                    }
                    break;
                default:
                    notFound(ex);
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain; charset=utf-8", "bad request: " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
        } finally {
            ex.close();
        }
    }

    static Map<String, String> params(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found: " + ex.getRequestURI().getPath());
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String[] find(int column, String value) {
        for (String[] r : instruments) {
            if (r[column].equals(value)) {
                return r;
            }
        }
        return null;
    }

    // 1. Google price updates: ")]}'" line, then {"PriceUpdate":[[entry, ...]]}.
    static String priceUpdates(String async) {
        StringJoiner entries = new StringJoiner(",");
        int at = async.indexOf("mids:");
        if (at >= 0) {
            String mids = async.substring(at + 5);
            int comma = mids.indexOf(',');
            for (String id : (comma < 0 ? mids : mids.substring(0, comma)).split("\\|")) {
                String[] r = find(ID, id.trim());
                if (r == null) {
                    continue;
                }
                StringBuilder fields = new StringBuilder("[");
                for (int i = 0; i < 17; i++) {
                    fields.append("null,");
                }
                fields.append("[null,").append(q(r[CUR])).append(',').append(q(r[SYM])).append(',').append(q(r[LAST]))
                        .append(",null,").append(q(r[CHG])).append(',').append(q(r[PCT]))
                        .append(",null,null,null,").append(q("[" + r[TIME] + "]")).append("]]");
                entries.add("[" + fields + ",null,[" + q(r[ID]) + "]]");
            }
        }
        return ")]}'\n{\"PriceUpdate\":[[" + entries + "]]}";
    }

    // 2. Google suggestions: [term, [[label, 0, [], {m,x,t,c,n,l,cp}], ...]].
    static String complete(String term) {
        String needle = term.toLowerCase(Locale.ROOT);
        StringJoiner hits = new StringJoiner(",");
        for (String[] r : instruments) {
            if (r[SYM].toLowerCase(Locale.ROOT).contains(needle) || r[NAME].toLowerCase(Locale.ROOT).contains(needle)) {
                hits.add("[" + q(r[SYM] + " - " + r[NAME]) + ",0,[],{\"m\":" + q(r[ID]) + ",\"x\":" + q(r[EXCH])
                        + ",\"t\":" + q(r[SYM]) + ",\"c\":" + q(r[NAME]) + ",\"n\":" + q(r[NAME])
                        + ",\"l\":" + q(r[LAST]) + ",\"cp\":" + q(r[PCT]) + "}]");
            }
        }
        return "[" + q(term) + ",[" + hits + "]]";
    }

    // 3. Google search page: nine consecutive lines with one <div class="iyjjgb"> each.
    static String searchPage(String query) {
        // A real Google results page holds much more markup than these few divs.
        int colon = query.indexOf(':');
        String[] r = null;
        if (colon >= 0) {
            String exchange = query.substring(0, colon).trim();
            String symbol = query.substring(colon + 1).trim();
            for (String[] row : instruments) {
                if (row[EXCH].equalsIgnoreCase(exchange) && row[SYM].equalsIgnoreCase(symbol)) {
                    r = row;
                    break;
                }
            }
        }
        StringBuilder html = new StringBuilder("<!doctype html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(x(query)).append(" - Search</title></head>\n<body>\n");
        if (r == null) {
            html.append("<div class=\"nores\">No results for ").append(x(query)).append("</div>\n");
        } else {
            html.append("<div class=\"card\"><span class=\"name\">").append(x(r[NAME])).append("</span> <span>")
                    .append(x(r[EXCH] + ": " + r[SYM])).append("</span></div>\n")
                    .append("<div class=\"price\">").append(x(r[LAST] + " " + r[CUR] + " " + r[CHG] + " (" + r[PCT] + "%)"))
                    .append("</div>\n");
            for (int col : new int[] {OPEN, HIGH, LOW, MCAP, PE, DIV, LAST, H52, L52}) {
                html.append("<div class=\"iyjjgb\">").append(x(r[col])).append("</div>\n");
            }
            html.append("<div class=\"asof\">").append(x(r[TIME])).append(" &middot; Disclaimer</div>\n");
        }
        return html.append("</body>\n</html>\n").toString();
    }

    // 4. Yahoo RSS 2.0 headlines for one symbol.
    static String rss(String symbol) {
        // Items hold only a title, a link and an optional pubDate; Yahoo's feed also gives each
        // item a description.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(x("Yahoo! Finance: " + symbol + " News")).append("</title>\n");
        for (String[] n : news) {
            if (n[0].equalsIgnoreCase(symbol.trim())) {
                xml.append("<item><title>").append(x(n[1])).append("</title><link>").append(x(n[2])).append("</link>");
                if (!n[3].isBlank()) {
                    xml.append("<pubDate>").append(x(n[3])).append("</pubDate>");
                }
                xml.append("</item>\n");
            }
        }
        return xml.append("</channel></rss>\n").toString();
    }

    // 5. Yahoo quote JSON; a comma-separated list is accepted too.
    static String yahooQuote(String symbols) {
        StringJoiner results = new StringJoiner(",");
        for (String symbol : symbols.split(",")) {
            String[] r = find(YAHOO, symbol.trim());
            if (r == null) {
                continue;
            }
            StringJoiner o = new StringJoiner(",", "{", "}");
            o.add("\"symbol\":" + q(r[YAHOO])).add("\"shortName\":" + q(r[NAME])).add("\"currency\":" + q(r[CUR]));
            Object[][] numbers = {{"regularMarketPrice", LAST}, {"regularMarketChange", CHG},
                {"regularMarketChangePercent", PCT}, {"regularMarketTime", null}, {"regularMarketVolume", VOL},
                {"regularMarketOpen", OPEN}, {"regularMarketDayHigh", HIGH}, {"regularMarketDayLow", LOW},
                {"fiftyTwoWeekHigh", H52}, {"fiftyTwoWeekLow", L52}, {"trailingPE", PE},
                {"epsTrailingTwelveMonths", EPS}, {"marketCap", MCAP}, {"beta", BETA}};
            for (Object[] n : numbers) {
                String value = n[1] == null ? String.valueOf(MARKET_TIME) : num(r[(Integer) n[1]]);
                if (value != null) {
                    o.add(q((String) n[0]) + ":" + value);
                }
            }
            results.add(o.toString());
        }
        return "{\"quoteResponse\":{\"result\":[" + results + "],\"error\":null}}";
    }

    /** A TSV number ("+1.23", "1,234", "1.68T", "3.1%") as a JSON number, or null for "-", empty or junk. */
    static String num(String s) {
        String t = s.trim().replace(",", "").replace("%", "");
        if (t.startsWith("+")) {
            t = t.substring(1);
        }
        if (t.isEmpty() || t.equals("-")) {
            return null;
        }
        int shift = "KMBT".indexOf(Character.toUpperCase(t.charAt(t.length() - 1))) + 1;
        if (shift > 0) {
            t = t.substring(0, t.length() - 1);
        }
        try {
            return new BigDecimal(t).movePointRight(3 * shift).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // 6. Plain solid PNG: green for a positive change, red otherwise.
    static byte[] chart(String[] r) throws IOException {
        // Holds no price line, unlike the chart image Google's endpoint served.
        String change = num(r[CHG]);
        boolean up = change != null && new BigDecimal(change).signum() > 0;
        BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(up ? new Color(0x1E, 0x8E, 0x3E) : new Color(0xD9, 0x30, 0x25));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** JSON string literal. */
    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    /** XML/HTML text escape. */
    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
