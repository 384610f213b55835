// Stand-in for the app's server: the reference data no screen creates, read from one text file at start.
// Format: sections "[name]"; in table sections one row per line, fields split by "|"; "#" starts a comment
// line; in [page:NAME] and [help:ID] sections every line up to the next section is kept as text.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    private Data() {}

    public static class Brand { public String ID, BrandName, Initial, SortID; }
    public static class Series { public String ID, BrandID, ModelName, SortID; }
    /** ParentID "1" = a province; otherwise a city of that province. */
    public static class Area { public String ID, ParentID, AreaName, Initials, SortID; }
    public static class Region { public String Name; public List<String> ProvinceIDs = new ArrayList<>(); }
    public static class Level { public String LevelID, LevelName; public int MinTrades; }

    public static final List<Brand> brands = new ArrayList<>();
    public static final List<Series> series = new ArrayList<>();
    public static final List<Area> areas = new ArrayList<>();
    public static final List<Region> regions = new ArrayList<>();
    public static final List<Level> levels = new ArrayList<>();
    /** Seeded trade records (copied into StubServer.trades at start and reset). */
    public static final List<Trade> trades = new ArrayList<>();
    public static final Map<String, String> config = new LinkedHashMap<>();
    public static final Map<String, String> help = new LinkedHashMap<>();
    public static final Map<String, String> pages = new LinkedHashMap<>();

    public static String cfg(String key, String def) {
        String v = config.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public static synchronized void load(Path file) throws Exception {
        brands.clear(); series.clear(); areas.clear(); regions.clear(); levels.clear();
        trades.clear(); config.clear(); help.clear(); pages.clear();
        String section = "";
        StringBuilder text = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.matches("\\[[A-Za-z0-9_:.-]+\\]")) {
                section = t.substring(1, t.length() - 1);
                text = section.startsWith("page:") || section.startsWith("help:") ? new StringBuilder() : null;
                if (section.startsWith("page:")) pages.put(section.substring(5), "");
                if (section.startsWith("help:")) help.put(section.substring(5), "");
                continue;
            }
            if (text != null) {
                text.append(line).append('\n');
                String body = text.toString().trim();
                if (section.startsWith("page:")) pages.put(section.substring(5), body);
                else help.put(section.substring(5), body);
                continue;
            }
            if (t.isEmpty() || t.startsWith("#")) continue;
            String[] f = t.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (section) {
                case "config": config.put(f[0], f.length > 1 ? f[1] : ""); break;
                case "brands": { Brand b = new Brand(); b.ID = f[0]; b.BrandName = f[1]; b.Initial = f[2].toUpperCase(); b.SortID = f[3]; brands.add(b); break; }
                case "series": { Series s = new Series(); s.ID = f[0]; s.BrandID = f[1]; s.ModelName = f[2]; s.SortID = f[3]; series.add(s); break; }
                case "areas": { Area a = new Area(); a.ID = f[0]; a.ParentID = f[1]; a.AreaName = f[2]; a.Initials = f[3].toUpperCase(); a.SortID = f[4]; areas.add(a); break; }
                case "regions": {
                    Region r = new Region(); r.Name = f[0];
                    for (String id : f[1].split(",")) if (area(id.trim()) != null) r.ProvinceIDs.add(id.trim());
                    if (r.ProvinceIDs.isEmpty()) System.out.println("stub data: region " + r.Name + " has no known province, skipped");
                    else regions.add(r);
                    break;
                }
                case "levels": { Level l = new Level(); l.LevelID = f[0]; l.LevelName = f[1].toLowerCase(); l.MinTrades = Integer.parseInt(f[2]); levels.add(l); break; }
                case "trades": { Trade r = new Trade(); r.Buyer = f[0]; r.Seller = f[1]; r.CarModel = f[2]; r.TotalAmount = f[3]; r.CreateTime = f[4]; trades.add(r); break; }
                default: System.out.println("stub data: line outside a known section: " + t);
            }
        }
        levels.sort((a, b) -> a.MinTrades - b.MinTrades);
        brands.sort((a, b) -> a.Initial.equals(b.Initial) ? num(a.SortID) - num(b.SortID) : a.Initial.compareTo(b.Initial));
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    public static Brand brand(String id) {
        for (Brand b : brands) if (b.ID.equals(id)) return b;
        return null;
    }

    public static Series series(String id) {
        for (Series s : series) if (s.ID.equals(id)) return s;
        return null;
    }

    public static Area area(String id) {
        for (Area a : areas) if (a.ID.equals(id)) return a;
        return null;
    }

    public static String regionOf(String provinceId) {
        for (Region r : regions) if (r.ProvinceIDs.contains(provinceId)) return r.Name;
        return "";
    }

    /** Province name + city name, e.g. "广东 广州市"; the province alone for a province. */
    public static String fullName(Area a) {
        Area p = area(a.ParentID);
        return p == null ? a.AreaName : p.AreaName + " " + a.AreaName;
    }

    /** The highest level whose trade threshold is reached. */
    public static Level level(int trades) {
        Level best = levels.isEmpty() ? null : levels.get(0);
        for (Level l : levels) if (trades >= l.MinTrades) best = l;
        return best;
    }

    /** Trades still needed for the next level (0 at the top level). */
    public static int nextLevelTrade(int trades) {
        for (Level l : levels) if (l.MinTrades > trades) return l.MinTrades - trades;
        return 0;
    }
}
