/*
 * Part of the stand-in for the app's API server (see ApiServer): its in-memory tables, seeded
 * from the plain data files in stubs/backend/data. A file holds tables, each a line "# name",
 * a tab-separated header line, then one tab-separated row a line up to a blank line. An empty
 * cell is null.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Store {

    static final ZoneId INDIA = ZoneId.of("Asia/Kolkata");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");

    private final Map<String, List<Map<String, String>>> tables = new TreeMap<>();

    Store(Path dataDir) throws IOException {
        List<Path> files;
        try (Stream<Path> list = Files.list(dataDir)) {
            files = list.filter(p -> p.toString().endsWith(".tsv")).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            load(Files.readAllLines(file, StandardCharsets.UTF_8));
        }
    }

    private void load(List<String> lines) {
        List<Map<String, String>> rows = null;
        String[] header = null;
        for (String line : lines) {
            if (line.startsWith("# ")) {
                rows = tables.computeIfAbsent(line.substring(2).trim(), k -> new ArrayList<>());
                header = null;
            } else if (line.trim().isEmpty()) {
                rows = null;
            } else if (rows != null && header == null) {
                header = line.split("\t", -1);
            } else if (rows != null) {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length && !cells[i].isEmpty() ? cells[i] : null);
                }
                rows.add(row);
            }
        }
    }

    /**
     * Unix seconds of a collection that many days before today, at the morning (06:30) or evening
     * (18:00) shift, in Indian time: the data files count days back from the day the server runs.
     */
    static long time(String daysAgo, String shift) {
        return dayStart(daysAgo) + ("E".equals(shift) ? 18 * 3600 : 6 * 3600 + 1800);
    }

    /** Unix seconds of the start of the day that many days before today, in Indian time. */
    static long dayStart(String daysAgo) {
        return LocalDate.now(INDIA).atStartOfDay(INDIA).toEpochSecond() - Long.parseLong(daysAgo) * 86400;
    }

    /** Unix seconds of a row's collection, from its days_ago and shift. */
    static long time(Map<String, String> row) {
        return time(row.get("days_ago"), row.get("shift"));
    }

    /** Unix seconds of the start of a day given as d-M-yyyy (dd-MM-yyyy reads too). */
    static long day(String date) {
        return LocalDate.parse(date, DAY).atStartOfDay(INDIA).toEpochSecond();
    }

    synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    synchronized List<Map<String, String>> where(String table, Predicate<Map<String, String>> test) {
        return rows(table).stream().filter(test).collect(Collectors.toList());
    }

    synchronized List<Map<String, String>> where(String table, String column, String value) {
        return where(table, row -> value != null && value.equals(row.get(column)));
    }

    /** The first row whose column holds the value, or null. */
    synchronized Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> found = where(table, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the row under the next free numeric id and returns that id. */
    synchronized String insert(String table, Map<String, String> row) {
        long next = rows(table).stream().mapToLong(r -> Long.parseLong(r.get("id"))).max().orElse(0) + 1;
        row.put("id", String.valueOf(next));
        rows(table).add(row);
        return row.get("id");
    }

    synchronized boolean delete(String table, String id) {
        return rows(table).removeIf(row -> id != null && id.equals(row.get("id")));
    }
}
