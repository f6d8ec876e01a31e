// Stand-in for the shop backend (browsing: countries, home, categories and their options, search,
// advert details, offers, sliders, agents, pages and contact details), plus the JSON shapes of the
// app's models built from the data records.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.map;
import static backend.Store.num;
import static backend.Store.str;

final class Catalog {

    private Catalog() {
    }

    static void register(Backend b) {
        Store db = b.db;
        b.route("GET", "countries", r -> ok(countries(db, db.t("countries"))));
        b.route("GET", "countries/{id}", r -> {
            Map<String, Object> place = db.places.get((long) r.id());
            if (place == null) throw new Backend.ApiError(404, "country", "No such country");
            return ok(countries(db, Store.kids(place, "places")));
        });
        b.route("GET", "home", r -> home(db, r));
        b.route("GET", "category/{id}/option", r -> {
            // category -1 (no category chosen) has no options; the app reads data[0] either way
            if (r.id() > 0 && !db.cats.containsKey((long) r.id())) throw new Backend.ApiError(404, "category", "No such category");
            return ok(Collections.singletonList(r.id() > 0 ? options(db, r.id()) : new ArrayList<>()));
        });
        b.route("GET", "category/{id}", r -> subCategory(db, r));
        b.route("GET", "all_category", r -> ok(tree(db, db.t("categories"), 99)));
        b.route("GET", "adv/adv_price", r -> Account.advPrice(db, r));
        b.route("GET", "adv/list/show", r -> {
            List<Object> out = new ArrayList<>();
            List<String> ids = r.query.getOrDefault("idList[]", new ArrayList<>());
            for (String id : ids) {
                Map<String, Object> a = db.find("adverts", num(id));
                if (a != null) out.add(advModel(db, a));
            }
            return ok(out);
        });
        b.route("GET", "adv/company/{id}", r -> {
            List<Map<String, Object>> ads = new ArrayList<>();
            for (Map<String, Object> a : db.t("adverts")) {
                if (num(a.get("user_id")) == r.id() && num(a.get("still_shown")) == 1) ads.add(a);
            }
            return page(db, r, newestFirst(ads), a -> advModel(db, a));
        });
        b.route("GET", "adv", r -> ok(tree(db, db.t("categories"), 99)));
        b.route("GET", "adv/{id}/visitor", r -> ok(details(db, advert(db, r.id()), null, true)));
        b.route("GET", "adv/{id}", r -> ok(details(db, advert(db, r.id()), r.member(), true)));
        b.route("POST", "search", r -> search(db, r));
        b.route("GET", "pages/contact", r -> ok(db.settings.get("contact")));
        b.route("POST", "pages/contact", r -> {
            for (String f : new String[]{"name", "email", "message"}) {
                if (r.s(f) == null || r.s(f).trim().isEmpty()) throw new Backend.ApiError(422, f, "The " + f + " field is required");
            }
            db.insert("messages", map("name", r.s("name"), "email", r.s("email"), "message", r.s("message")));
            return ok(map());
        });
        b.route("GET", "pages/{name}", r -> {
            Object page = db.setting("pages").get(r.path.get("name"));
            if (page == null) throw new Backend.ApiError(404, "page", "No such page");
            return ok(page);
        });
        b.route("GET", "banners/category", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : db.t("banner_categories")) {
                out.add(map("banner_category_id", c.get("id"), "name", c.get("name"), "image", c.get("image")));
            }
            return ok(out);
        });
        b.route("GET", "banners", r -> {
            int country = r.q("country_id") != null ? Integer.parseInt(r.q("country_id")) : r.countryId;
            String cat = r.q("category_id");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : db.t("banners")) {
                if (num(o.get("country_id")) != country) continue;
                if (cat != null && !cat.isEmpty() && num(cat) != -1 && num(o.get("banner_category_id")) != num(cat)) continue;
                list.add(o);
            }
            return page(db, r, list, o -> map("banner_id", o.get("id"), "image", first(o.get("images"))));
        });
        b.route("GET", "banners/{id}/like", r -> {
            toggle(likes(db.need("banners", r.id(), "offer")), num(r.member().get("id")));
            return ok(new ArrayList<>());
        });
        b.route("GET", "banners/{id}", r -> {
            Map<String, Object> o = db.need("banners", r.id(), "offer");
            o.put("view", num(o.get("view")) + 1);
            return ok(map("image", o.get("images"), "likes", likes(o).size(), "view", o.get("view"), "phone", o.get("phone"),
                    "website", o.get("website"), "whatsapp", o.get("whatsapp"),
                    "country", country(db, db.places.get(num(o.get("country_id"))))));
        });
        b.route("GET", "slider/{id}/like", r -> {
            Map<String, Object> o = db.need("objects", r.id(), "advert");
            toggle(likes(o), num(r.member().get("id")));
            return ok(map("likes", likes(o).size()));
        });
        b.route("GET", "slider/{id}", r -> {
            Map<String, Object> o = db.need("objects", r.id(), "advert");
            o.put("view", num(o.get("view")) + 1);
            return ok(map());
        });
        b.route("GET", "agent", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : db.t("users")) {
                if (!"agent".equals(u.get("account_type")) || num(u.get("country_id")) != r.countryId) continue;
                out.add(map("username", u.get("username"), "user_img", u.get("user_img"), "phone", u.get("phone"),
                        "cost", u.get("cost"), "cost_currency", currency(db, num(u.get("country_id")))));
            }
            return ok(out);
        });
    }

    // ---- envelopes ----

    static Map<String, Object> ok(Object data) {
        return map("data", data);
    }

    interface Shape {
        Object of(Map<String, Object> rec);
    }

    /** One page of a list: {"data": [...], "pagnation": {...}}. */
    static Map<String, Object> page(Store db, Backend.Req r, List<Map<String, Object>> all, Shape shape) {
        Map<String, Object> out = ok(pageOf(db, r, all, shape));
        out.put("pagnation", pagination(db, r, all.size()));
        return out;
    }

    static List<Object> pageOf(Store db, Backend.Req r, List<Map<String, Object>> all, Shape shape) {
        int per = perPage(db), from = (r.page() - 1) * per;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + per); i++) out.add(shape.of(all.get(i)));
        return out;
    }

    static Map<String, Object> pagination(Store db, Backend.Req r, int total) {
        int per = perPage(db), last = Math.max(1, (total + per - 1) / per);
        return map("current_page", r.page(), "last_page", last, "per_page", per, "total", total);
    }

    private static int perPage(Store db) {
        long per = num(db.settings.get("per_page"));
        return per > 0 ? (int) per : 10;
    }

    // ---- paths ----

    private static Object home(Store db, Backend.Req r) {
        long country = r.q("country_id") != null ? num(r.q("country_id")) : r.countryId;
        if (db.find("countries", country) == null) throw new Backend.ApiError(404, "country", "No such country");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("slider", objects(db, "slider", 0, country));
        data.put("category", tree(db, db.t("categories"), 2));
        data.put("adv", objects(db, "home", 0, country));
        List<Object> companies = new ArrayList<>();
        for (Map<String, Object> u : db.t("users")) {
            if ("business".equals(u.get("account_type")) && num(u.get("country_id")) == country) companies.add(company(u));
        }
        data.put("comapny", companies);
        return ok(data);
    }

    private static Object subCategory(Store db, Backend.Req r) {
        Map<String, Object> c = db.cats.get((long) r.id());
        if (c == null) throw new Backend.ApiError(404, "category", "No such category");
        long root = num(c.get("root_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("slider", objects(db, "slider", 0, r.countryId));
        data.put("category", pageOf(db, r, Store.kids(c, "children"), k -> category(db, k, 1)));
        List<Object> latest = new ArrayList<>();
        for (Map<String, Object> a : newestFirst(visible(db, r.countryId))) {
            if (latest.size() < 10 && inCategory(a, r.id())) latest.add(sheetAdv(db, a));
        }
        data.put("adv", latest);
        data.put("company", companies(db, root, r.countryId, null));
        data.put("banners", objects(db, "banner", root, r.countryId));
        Map<String, Object> out = ok(data);
        out.put("pagnation", pagination(db, r, Store.kids(c, "children").size()));
        return out;
    }

    private static Object search(Store db, Backend.Req r) {
        long cat = -1;
        if (r.q("category_id") != null && !r.q("category_id").isEmpty()) cat = num(r.q("category_id"));
        if (r.s("category_id") != null) cat = num(r.s("category_id"));
        String name = r.s("name") == null ? null : r.s("name").trim().toLowerCase();
        long place = r.s("country") == null ? 0 : num(r.s("country"));
        long min = r.s("minPrice") == null ? Long.MIN_VALUE : num(r.s("minPrice"));
        long max = r.s("maxPrice") == null ? Long.MAX_VALUE : num(r.s("maxPrice"));
        List<String> options = r.list("option");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : visible(db, r.countryId)) {
            if (cat > 0 && !inCategory(a, cat)) continue;
            if (name != null && !name.isEmpty() && !(str(a.get("name")).toLowerCase().contains(name)
                    || str(a.get("description")).toLowerCase().contains(name))) continue;
            if (place > 0 && !ids(a.get("countries")).contains(place)) continue;
            long price = num(a.get("price"));
            if (price < min || price > max) continue;
            boolean all = true;
            for (String o : options) all &= ids(a.get("options")).contains(num(o));
            if (all) found.add(a);
        }
        found = newestFirst(found);
        found.sort(Comparator.comparingInt(a -> promoted(a, "installed") ? 0 : promoted(a, "featured") ? 1 : 2));
        long root = cat > 0 && db.cats.containsKey(cat) ? num(db.cats.get(cat).get("root_id")) : 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("company", companies(db, root, r.countryId, name));
        data.put("adv", pageOf(db, r, found, a -> advModel(db, a)));
        data.put("banners", objects(db, "banner", root, r.countryId));
        Map<String, Object> out = ok(data);
        out.put("pagnation", pagination(db, r, found.size()));
        return out;
    }

    // ---- lookups ----

    static Map<String, Object> advert(Store db, long id) {
        return db.need("adverts", id, "advert");
    }

    /** Adverts shown to everyone in a country: not expired, placed in that country. */
    static List<Map<String, Object>> visible(Store db, long country) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : db.t("adverts")) {
            if (num(a.get("still_shown")) == 1 && ids(a.get("countries")).contains(country)) out.add(a);
        }
        return out;
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort((x, y) -> {
            int c = str(y.get("created_at")).compareTo(str(x.get("created_at")));
            return c != 0 ? c : Long.compare(num(y.get("id")), num(x.get("id")));
        });
        return out;
    }

    static boolean inCategory(Map<String, Object> a, long cat) {
        return ids(a.get("categories")).contains(cat);
    }

    static boolean promoted(Map<String, Object> a, String kind) {
        Object end = a.get(kind + "_end");
        return end != null && str(end).compareTo(java.time.LocalDate.now().toString()) >= 0;
    }

    static List<Long> ids(Object list) {
        List<Long> out = new ArrayList<>();
        if (list instanceof List) for (Object o : (List<?>) list) out.add(num(o));
        return out;
    }

    static List<Object> likes(Map<String, Object> rec) {
        return list(rec, "likes");
    }

    /** The record's list under key, made when missing. */
    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> rec, String key) {
        Object l = rec.get(key);
        if (!(l instanceof List)) rec.put(key, l = new ArrayList<>());
        return (List<Object>) l;
    }

    /** Adds id to the list, or takes it out when there; answers whether it is in now. */
    static boolean toggle(List<Object> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (num(list.get(i)) == id) {
                list.remove(i);
                return false;
            }
        }
        list.add(id);
        return true;
    }

    static boolean has(List<Object> list, long id) {
        for (Object o : list) if (num(o) == id) return true;
        return false;
    }

    static Object first(Object list) {
        return list instanceof List && !((List<?>) list).isEmpty() ? ((List<?>) list).get(0) : "";
    }

    static String currency(Store db, long place) {
        Map<String, Object> p = db.places.get(place);
        if (p == null) return "KWD";
        return str(db.places.get(num(p.get("root_id"))).get("currency"));
    }

    // ---- model shapes ----

    static List<Object> countries(Store db, List<Map<String, Object>> places) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : places) out.add(country(db, p));
        return out;
    }

    /** CountryModel; a place inside a country carries its country's dial code and digit count. */
    static Map<String, Object> country(Store db, Map<String, Object> p) {
        if (p == null) return null;
        Map<String, Object> root = db.places.get(num(p.get("root_id")));
        return map("country_id", p.get("id"), "name", p.get("name"), "country_code", root.get("country_code"),
                "number", root.get("number"), "currency", root.get("currency"));
    }

    /** CategoryModel with its children down to depth levels (children [] below that). */
    static List<Object> tree(Store db, List<Map<String, Object>> cats, int depth) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cats) out.add(category(db, c, depth));
        return out;
    }

    static Map<String, Object> category(Store db, Map<String, Object> c, int depth) {
        List<Map<String, Object>> kids = Store.kids(c, "children");
        return map("category_id", c.get("id"), "name", c.get("name"), "image", c.get("image"),
                "have_children", kids.isEmpty() ? 0 : 1,
                "children", depth > 0 ? tree(db, kids, depth - 1) : new ArrayList<>(),
                "options", options(db, num(c.get("id"))));
    }

    /** The option groups of a category: its own and those of the categories above it. */
    static List<Object> options(Store db, long cat) {
        List<Object> out = new ArrayList<>();
        for (long id : db.chain(db.cats, cat)) {
            Object own = db.cats.get(id).get("options");
            if (own instanceof List) out.addAll(0, (List<?>) own);
        }
        return out;
    }

    static List<Object> objects(Store db, String place, long category, long country) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : db.t("objects")) {
            if (!place.equals(o.get("place"))) continue;
            if (category != 0 && num(o.get("category_id")) != category) continue;
            if (num(o.get("country_id")) != 0 && num(o.get("country_id")) != country) continue;
            out.add(map("id", o.get("id"), "object_type", o.get("object_type"), "main_image", o.get("main_image"),
                    "video", o.get("video"), "likes", likes(o).size(), "view", o.get("view")));
        }
        return out;
    }

    static List<Object> companies(Store db, long rootCategory, long country, String name) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : db.t("users")) {
            if (!"business".equals(u.get("account_type")) || num(u.get("country_id")) != country) continue;
            boolean byName = name != null && !name.isEmpty() && str(u.get("username")).toLowerCase().contains(name);
            if (rootCategory == 0 ? (name == null || name.isEmpty() || byName) : (num(u.get("category_id")) == rootCategory || byName)) {
                out.add(company(u));
            }
        }
        return out;
    }

    static Map<String, Object> company(Map<String, Object> u) {
        return map("user_id", u.get("id"), "username", u.get("username"), "user_img", u.get("user_img"),
                "user_information", u.get("user_information"));
    }

    static List<Object> images(Map<String, Object> a) {
        List<Object> out = new ArrayList<>();
        Object imgs = a.get("images");
        if (imgs instanceof List) for (Object i : (List<?>) imgs) out.add(((Map<?, ?>) i).get("image"));
        return out;
    }

    static Map<String, Object> sheetAdv(Store db, Map<String, Object> a) {
        return map("adv_id", a.get("id"), "name", a.get("name"), "price", a.get("price"),
                "country_currency", currency(db, ids(a.get("countries")).isEmpty() ? 1 : ids(a.get("countries")).get(0)),
                "video", a.get("video"), "video_thumb", a.get("video_thumb"), "images", images(a));
    }

    static Map<String, Object> advModel(Store db, Map<String, Object> a) {
        Map<String, Object> m = sheetAdv(db, a);
        m.put("created_at", a.get("created_at"));
        m.put("featured", map("end_date", promoted(a, "featured") ? a.get("featured_end") : null));
        m.put("installed", map("end_date", promoted(a, "installed") ? a.get("installed_end") : null));
        m.put("still_shown", a.get("still_shown"));
        return m;
    }

    /** AdvertDetailsModel for a member (me) or a visitor (me null); countView adds one view. */
    static Map<String, Object> details(Store db, Map<String, Object> a, Map<String, Object> me, boolean countView) {
        if (countView) a.put("view", num(a.get("view")) + 1);
        Map<String, Object> owner = db.find("users", num(a.get("user_id")));
        long my = me == null ? -1 : num(me.get("id"));
        Map<String, Object> m = advModel(db, a);
        m.remove("created_at");
        m.remove("still_shown");
        m.put("view", a.get("view"));
        m.put("description", a.get("description"));
        m.put("user_id", a.get("user_id"));
        m.put("owner_name", owner == null ? "" : owner.get("username"));
        m.put("owner_image", owner == null ? "" : owner.get("user_img"));
        m.put("phone", a.get("phone") != null ? a.get("phone") : owner == null ? "" : owner.get("phone"));
        m.put("follow", me != null && Account.follows(db, my, num(a.get("user_id"))) ? 1 : 0);
        m.put("mylike", me != null && has(likes(a), my) ? 1 : 0);
        m.put("myfav", me != null && Account.isFavourite(db, my, num(a.get("id"))) ? 1 : 0);
        List<Long> chosen = ids(a.get("options"));
        List<Object> groups = new ArrayList<>();
        List<Long> chain = ids(a.get("categories"));
        for (Object g : options(db, chain.isEmpty() ? 0 : chain.get(chain.size() - 1))) {
            Map<?, ?> group = (Map<?, ?>) g;
            List<Object> picked = new ArrayList<>();
            for (Object o : (List<?>) group.get("children")) {
                if (chosen.contains(num(((Map<?, ?>) o).get("option_id")))) picked.add(o);
            }
            if (!picked.isEmpty()) groups.add(map("name", group.get("name"), "type", group.get("type"), "children", picked));
        }
        m.put("option", groups);
        return m;
    }
}
