// Stand-in for the shop backend (members: login, sign-up and activation codes, profile, favourites,
// follows, notifications, balance and withdrawals, packages and payments, and a member's own adverts:
// create, update, delete, republish, like).
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Catalog.ok;
import static backend.Store.map;
import static backend.Store.num;
import static backend.Store.str;

final class Account {

    private static final SecureRandom RANDOM = new SecureRandom();
    static final String PACKAGE_RETURN = "http://shop.example/payment", ADVERT_RETURN = "http://shop.example/adv/payment";

    private Account() {
    }

    static void register(Backend b) {
        Store db = b.db;
        b.route("POST", "login", r -> {
            Map<String, Object> u = byPhone(db, r.s("phone"), r.s("country_id"));
            if (u == null || !str(u.get("password")).equals(r.s("password"))) {
                throw new Backend.ApiError(422, "phone", "The phone number or password is incorrect");
            }
            if (num(u.get("active")) != 1) sendCode(u);
            return withToken(db, u);
        });
        b.route("POST", "register", r -> signUp(db, r));
        b.route("POST", "re_send", r -> {
            sendCode(known(byPhone(db, r.s("phone"), r.s("country_id"))));
            return ok(map());
        });
        b.route("POST", "actived_phone", r -> {
            Map<String, Object> u = r.member();
            if (num(u.get("active")) != 1) {
                if (u.get("active_code") == null || num(r.s("active_code")) != num(u.get("active_code"))) {
                    throw new Backend.ApiError(422, "active_code", "The activation code is wrong");
                }
                u.put("active", 1);
                u.remove("active_code");
            }
            return ok(map());
        });
        b.route("POST", "forget_password", r -> {
            Map<String, Object> u = known(byPhone(db, r.s("phone"), r.s("country_id")));
            sendCode(u);
            return ok(new ArrayList<>());
        });
        b.route("POST", "newpassword", r -> {
            Map<String, Object> u = known(byPhone(db, r.s("phone"), r.s("country_id")));
            if (u.get("active_code") == null || num(r.s("active_code")) != num(u.get("active_code"))) {
                throw new Backend.ApiError(422, "active_code", "The activation code is wrong");
            }
            u.put("password", password(r));
            u.put("active", 1);
            u.remove("active_code");
            return ok(new ArrayList<>());
        });
        b.route("GET", "profile", r -> withToken(db, r.member()));
        b.route("POST", "profile", r -> {
            Map<String, Object> u = r.member();
            if (r.body.containsKey("username")) u.put("username", required(r, "username"));
            if (r.s("category_id") != null) u.put("category_id", num(r.s("category_id")));
            information(db, r, u);
            return withToken(db, u);
        });
        b.route("GET", "profile/myadv", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : Catalog.newestFirst(db.t("adverts"))) {
                if (num(a.get("user_id")) == id(r.member())) out.add(Catalog.advModel(db, a));
            }
            return ok(out);
        });
        b.route("GET", "profile/fav", r -> {
            List<Map<String, Object>> ads = new ArrayList<>();
            for (Map<String, Object> f : db.t("favourites")) {
                Map<String, Object> a = db.find("adverts", num(f.get("adv_id")));
                if (num(f.get("user_id")) == id(r.member()) && a != null) ads.add(0, a);
            }
            return Catalog.page(db, r, ads, a -> Catalog.advModel(db, a));
        });
        b.route("GET", "profile/fav/{id}", r -> {
            Catalog.advert(db, r.id());
            long me = id(r.member());
            if (!db.t("favourites").removeIf(f -> num(f.get("user_id")) == me && num(f.get("adv_id")) == r.id())) {
                db.t("favourites").add(map("user_id", me, "adv_id", (long) r.id()));
            }
            return ok(new ArrayList<>());
        });
        b.route("GET", "profile/followers", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : db.t("follows")) {
                Map<String, Object> u = db.find("users", num(f.get("followed_id")));
                if (num(f.get("user_id")) == id(r.member()) && u != null) {
                    out.add(map("user_id", u.get("id"), "username", u.get("username"), "user_img", u.get("user_img")));
                }
            }
            return ok(Collections.singletonList(out));
        });
        b.route("GET", "profile/followers/{id}", r -> {
            long me = id(r.member());
            db.need("users", r.id(), "user");
            if (me == r.id()) throw new Backend.ApiError(422, "follow", "You cannot follow yourself");
            if (!db.t("follows").removeIf(f -> num(f.get("user_id")) == me && num(f.get("followed_id")) == r.id())) {
                db.t("follows").add(map("user_id", me, "followed_id", (long) r.id()));
            }
            return ok(new ArrayList<>());
        });
        b.route("GET", "profile/notifcation", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> n : db.t("notifications")) {
                if (num(n.get("user_id")) == 0 || num(n.get("user_id")) == id(r.member())) mine.add(n);
            }
            return Catalog.page(db, r, Catalog.newestFirst(mine),
                    n -> map("title", n.get("title"), "body", n.get("body"), "created_at", n.get("created_at")));
        });
        b.route("GET", "profile/balance", r -> {
            Map<String, Object> u = r.member();
            int clients = 0;
            for (Map<String, Object> o : db.t("users")) {
                if ("agent".equals(u.get("account_type")) && o != u && num(o.get("agent_code")) == num(u.get("agent_code"))) clients++;
            }
            List<Map<String, Object>> reports = new ArrayList<>();
            for (Map<String, Object> rep : db.t("reports")) if (num(rep.get("user_id")) == id(u)) reports.add(rep);
            List<Object> shown = new ArrayList<>();
            for (Map<String, Object> rep : Catalog.newestFirst(reports)) {
                shown.add(map("title", rep.get("title"), "body", rep.get("body"), "created_at", rep.get("created_at")));
            }
            return ok(map("currency", Catalog.currency(db, num(u.get("country_id"))), "balance", num(u.get("balance")),
                    "agent_balance", num(u.get("agent_balance")), "adv_count", num(u.get("adv_count")),
                    "number_of_users", clients, "reports", shown));
        });
        b.route("POST", "profile/withdraw", r -> {
            Map<String, Object> u = r.member();
            String name = required(r, "account_name"), account = required(r, "bank_account_number"), bank = required(r, "bank_name");
            long amount = num(u.get("agent_balance"));
            if (amount <= 0) throw new Backend.ApiError(422, "balance", "There is no balance to withdraw");
            Backend.Part image = r.files.get("image");
            report(db, u, "Withdrawal request", amount + " " + Catalog.currency(db, num(u.get("country_id"))) + " to " + bank
                    + " account " + account + " (" + name + ")" + (image != null ? ", receipt " + db.keep(image, "withdraw") : ""));
            u.put("agent_balance", 0L);
            return ok(new ArrayList<>());
        });
        b.route("GET", "profile/packages", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : db.t("packages")) {
                list.add(map("package_id", p.get("id"), "title", p.get("title"), "adv_count", p.get("adv_count"),
                        "price", p.get("price"), "currency", p.get("currency")));
            }
            return ok(map("adv_count", num(r.member().get("adv_count")), "packages", list));
        });
        b.route("POST", "payment", r -> {
            Map<String, Object> u = r.member();
            Map<String, Object> p = db.find("packages", num(r.s("package_id")));
            if (p == null) throw new Backend.ApiError(422, "package_id", "No such package");
            if (num(p.get("price")) == 0) {
                List<Object> taken = Catalog.list(u, "free_packages");
                if (Catalog.has(taken, id(p))) throw new Backend.ApiError(422, "package", "You have already taken this free package");
                taken.add(id(p));
                grantPackage(db, u, p);
                return ok(Collections.singletonList(map("paymentURL", PACKAGE_RETURN + "/success?Result=CAPTURED")));
            }
            Map<String, Object> pay = db.insert("payments", map("kind", "package", "user_id", id(u), "package_id", id(p),
                    "amount", num(p.get("price")), "status", "pending"));
            return ok(Collections.singletonList(map("paymentURL", db.base + "/pay/" + pay.get("id"))));
        });
        b.route("POST", "adv/payment", r -> {
            Map<String, Object> u = r.member();
            long amount = num(r.s("total_price"));
            if (amount <= 0) throw new Backend.ApiError(422, "total_price", "The price must be more than 0");
            Map<String, Object> pay = db.insert("payments", map("kind", "adv", "user_id", id(u), "amount", amount, "status", "pending"));
            return ok(Collections.singletonList(map("paymentURL", db.base + "/pay/" + pay.get("id"))));
        });
        b.route("POST", "adv", r -> createAdvert(db, r));
        b.route("POST", "adv/payment/store", r -> createAdvert(db, r));
        b.route("GET", "adv/{id}/like", r -> {
            Catalog.toggle(Catalog.likes(Catalog.advert(db, r.id())), id(r.member()));
            return ok(new ArrayList<>());
        });
        b.route("GET", "adv/{id}/delete", r -> {
            Map<String, Object> a = own(db, r);
            db.t("adverts").remove(a);
            db.t("favourites").removeIf(f -> num(f.get("adv_id")) == id(a));
            return ok(map());
        });
        b.route("GET", "adv/{id}/update", r -> {
            Map<String, Object> a = own(db, r);
            List<Object> cats = new ArrayList<>();
            for (long c : Catalog.ids(a.get("categories"))) {
                if (db.cats.containsKey(c)) cats.add(map("id", c, "name", db.cats.get(c).get("name")));
            }
            return ok(map("name", a.get("name"), "description", a.get("description"), "price", a.get("price"),
                    "video", a.get("video"), "images", a.get("images"), "categories", cats));
        });
        b.route("POST", "adv/{id}/update", r -> {
            Map<String, Object> a = own(db, r);
            if (r.body.containsKey("name")) a.put("name", required(r, "name"));
            if (r.body.containsKey("description")) a.put("description", r.s("description"));
            if (r.body.containsKey("price")) a.put("price", price(r));
            if (!r.list("category").isEmpty()) a.put("categories", categories(db, r));
            if (!r.list("option").isEmpty()) a.put("options", numbers(r.list("option")));
            addImages(db, r, a);
            return ok(map("adv_id", a.get("id")));
        });
        b.route("POST", "adv/{id}/image/delete", r -> {
            Map<String, Object> a = own(db, r);
            List<Long> gone = numbers(r.list("images"));
            ((List<?>) a.get("images")).removeIf(i -> gone.contains(num(((Map<?, ?>) i).get("id"))));
            return ok(map());
        });
        b.route("POST", "adv/{id}/replayPublicAdv", r -> {
            Map<String, Object> a = own(db, r);
            spend(db, r.member(), a, r.s("public_used"), r.s("public_type"));
            a.put("still_shown", 1L);
            a.put("created_at", LocalDate.now().toString());
            return ok(map());
        });
    }

    // ---- users ----

    static long id(Map<String, Object> rec) {
        return num(rec.get("id"));
    }

    static Map<String, Object> byPhone(Store db, String phone, String country) {
        if (phone == null) return null;
        for (Map<String, Object> u : db.t("users")) {
            if (phone.trim().equals(u.get("phone")) && (country == null || num(country) == num(u.get("country_id")))) return u;
        }
        return null;
    }

    private static Map<String, Object> known(Map<String, Object> u) {
        if (u == null) throw new Backend.ApiError(422, "phone", "No account has this phone number");
        return u;
    }

    /** The pending activation code, made when there is none; printed in place of the SMS. */
    static String sendCode(Map<String, Object> u) {
        if (u.get("active_code") == null) u.put("active_code", String.valueOf(1000 + RANDOM.nextInt(9000)));
        String code = str(u.get("active_code"));
        System.out.println("activation code for " + u.get("phone") + ": " + code);
        return code;
    }

    /** [UserModel] with the user's api_token, as login, register and profile answer. */
    static Map<String, Object> withToken(Store db, Map<String, Object> u) {
        if (u.get("api_token") == null) u.put("api_token", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        Map<String, Object> out = ok(Collections.singletonList(user(db, u)));
        out.put("api_token", u.get("api_token"));
        return out;
    }

    static Map<String, Object> user(Store db, Map<String, Object> u) {
        Object info = u.get("user_information");
        return map("username", u.get("username"), "user_img", u.get("user_img"), "phone", u.get("phone"),
                "account_type", u.get("account_type"), "active", num(u.get("active")), "agent_code", num(u.get("agent_code")),
                "country", Catalog.country(db, db.places.get(num(u.get("country_id")))),
                "user_information", info instanceof Map ? info : map());
    }

    private static Object signUp(Store db, Backend.Req r) {
        String type = r.s("account_type") == null ? "user" : r.s("account_type").trim().toLowerCase();
        if (!type.matches("user|agent|business")) throw new Backend.ApiError(422, "account_type", "Unknown account type");
        String username = required(r, "username"), phone = required(r, "phone").trim();
        String password = password(r);
        long country = num(required(r, "country_id"));
        Map<String, Object> place = db.places.get(country);
        if (place == null || num(place.get("parent_id")) != 0) throw new Backend.ApiError(422, "country_id", "Choose a country");
        if (byPhone(db, phone, String.valueOf(country)) != null) throw new Backend.ApiError(422, "phone", "The phone has already been taken");
        long agentCode = r.s("agent_code") == null ? 0 : num(r.s("agent_code"));
        if (agentCode != 0) {
            boolean found = false;
            for (Map<String, Object> a : db.t("users")) found |= "agent".equals(a.get("account_type")) && num(a.get("agent_code")) == agentCode;
            if (!found) throw new Backend.ApiError(422, "agent_code", "No agent has this code");
        }
        Map<String, Object> u = db.insert("users", map("username", username, "phone", phone, "password", password,
                "account_type", type, "active", 0L, "country_id", country, "user_img", db.base + "/files/avatar.png",
                "balance", 0L, "adv_count", 0L, "agent_balance", 0L, "agent_code", agentCode));
        if (type.equals("agent")) u.put("agent_code", 2000 + id(u));
        if (r.s("category_id") != null) u.put("category_id", num(r.s("category_id")));
        information(db, r, u);
        sendCode(u);
        return withToken(db, u);
    }

    /** Profile picture and user_information[...] fields (text and files) from a sign-up or profile form. */
    @SuppressWarnings("unchecked")
    private static void information(Store db, Backend.Req r, Map<String, Object> u) {
        Map<String, Object> info = u.get("user_information") instanceof Map ? (Map<String, Object>) u.get("user_information") : new LinkedHashMap<>();
        for (String k : new String[]{"email", "company_name", "position", "address", "companyWebsite"}) info.putIfAbsent(k, null);
        for (Map.Entry<String, Object> e : r.body.entrySet()) {
            if (e.getKey().startsWith("user_information[")) info.put(e.getKey().substring(17, e.getKey().length() - 1), e.getValue());
        }
        for (Map.Entry<String, Backend.Part> f : r.files.entrySet()) {
            String k = f.getKey();
            if (k.equals("user_img")) u.put("user_img", db.keep(f.getValue(), "user_" + id(u)));
            else if (k.startsWith("user_information[")) info.put(k.substring(17, k.length() - 1), db.keep(f.getValue(), "user_" + id(u)));
        }
        u.put("user_information", info);
    }

    static boolean follows(Store db, long who, long whom) {
        for (Map<String, Object> f : db.t("follows")) if (num(f.get("user_id")) == who && num(f.get("followed_id")) == whom) return true;
        return false;
    }

    static boolean isFavourite(Store db, long who, long advert) {
        for (Map<String, Object> f : db.t("favourites")) if (num(f.get("user_id")) == who && num(f.get("adv_id")) == advert) return true;
        return false;
    }

    static void report(Store db, Map<String, Object> u, String title, String body) {
        db.insert("reports", map("user_id", id(u), "title", title, "body", body, "created_at", LocalDate.now().toString()));
    }

    // ---- form fields ----

    static String required(Backend.Req r, String field) {
        String v = r.s(field);
        if (v == null || v.trim().isEmpty()) throw new Backend.ApiError(422, field, "The " + field.replace('_', ' ') + " field is required");
        return v;
    }

    private static String password(Backend.Req r) {
        String p = required(r, "password");
        if (p.length() < 6) throw new Backend.ApiError(422, "password", "The password must be at least 6 characters");
        return p;
    }

    private static long price(Backend.Req r) {
        try {
            return Math.round(Double.parseDouble(required(r, "price").trim()));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(422, "price", "The price must be a number");
        }
    }

    private static List<Long> numbers(List<String> values) {
        List<Long> out = new ArrayList<>();
        for (String v : values) out.add(num(v));
        return out;
    }

    private static List<Long> categories(Store db, Backend.Req r) {
        List<Long> cats = numbers(r.list("category"));
        if (cats.isEmpty()) throw new Backend.ApiError(422, "category", "Choose a category");
        for (long c : cats) if (!db.cats.containsKey(c)) throw new Backend.ApiError(422, "category", "No such category");
        return cats;
    }

    // ---- adverts ----

    private static Map<String, Object> own(Store db, Backend.Req r) {
        Map<String, Object> a = Catalog.advert(db, r.id());
        if (num(a.get("user_id")) != id(r.member())) throw new Backend.ApiError(403, "owner", "This advert is not yours");
        return a;
    }

    private static Object createAdvert(Store db, Backend.Req r) {
        Map<String, Object> u = r.member();
        if (num(u.get("active")) != 1) throw new Backend.ApiError(403, "active", "Activate your phone number first");
        Map<String, Object> a = map("user_id", id(u), "name", required(r, "name"), "description", required(r, "description"),
                "price", price(r), "categories", categories(db, r));
        List<Long> places = numbers(r.list("countries"));
        if (places.isEmpty()) places.add((long) r.countryId);
        a.put("countries", places);
        a.put("options", numbers(r.list("option")));
        if (r.s("phone") != null && !r.s("phone").trim().isEmpty()) a.put("phone", r.s("phone").trim());
        a.put("images", new ArrayList<>());
        a.put("video", "");
        a.put("video_thumb", "");
        a.put("view", 0L);
        a.put("likes", new ArrayList<>());
        a.put("created_at", LocalDate.now().toString());
        a.put("still_shown", 1L);
        spend(db, u, a, r.s("public_used"), r.s("public_type"));
        db.insert("adverts", a);
        addImages(db, r, a);
        return ok(map("adv_id", a.get("id")));
    }

    /** Keeps the uploaded images[i] (in index order), video and thumb parts on the advert. */
    @SuppressWarnings("unchecked")
    private static void addImages(Store db, Backend.Req r, Map<String, Object> a) {
        TreeMap<Integer, Backend.Part> ordered = new TreeMap<>();
        for (Map.Entry<String, Backend.Part> f : r.files.entrySet()) {
            if (f.getKey().matches("images\\[\\d+]")) ordered.put(Integer.parseInt(f.getKey().replaceAll("\\D", "")), f.getValue());
        }
        long next = 1;
        for (Map<String, Object> o : db.t("adverts")) {
            for (Object i : (List<Object>) o.get("images")) next = Math.max(next, num(((Map<?, ?>) i).get("id")) + 1);
        }
        List<Object> images = (List<Object>) a.get("images");
        for (Backend.Part p : ordered.values()) images.add(map("id", next++, "image", db.keep(p, "adv_" + a.get("id"))));
        if (r.files.containsKey("video")) a.put("video", db.keep(r.files.get("video"), "adv_" + a.get("id") + "_video"));
        if (r.files.containsKey("thumb")) a.put("video_thumb", db.keep(r.files.get("thumb"), "adv_" + a.get("id") + "_thumb"));
    }

    /**
     * Pays for publishing an advert as checkout chose: adv_count spends adverts, balance spends
     * credit, VISA uses up a paid advert payment. Feature_ad and installed_ad promote the advert.
     */
    @SuppressWarnings("unchecked")
    private static void spend(Store db, Map<String, Object> u, Map<String, Object> a, String used, String type) {
        Map<String, Object> prices = db.setting("adv_price"), price = null;
        String kind = null;
        for (Map.Entry<String, Object> e : prices.entrySet()) {
            if (e.getKey().equalsIgnoreCase(type)) {
                kind = e.getKey();
                price = (Map<String, Object>) e.getValue();
            }
        }
        if (price == null) throw new Backend.ApiError(422, "public_type", "Choose the advert type");
        long adverts = num(price.get("withAdv")), money = num(price.get("withPrice"));
        String currency = Catalog.currency(db, num(u.get("country_id"))), paidWith;
        if ("adv_count".equalsIgnoreCase(used)) {
            if (num(u.get("adv_count")) < adverts) throw new Backend.ApiError(422, "credit", "You have no adverts left, buy a package");
            u.put("adv_count", num(u.get("adv_count")) - adverts);
            paidWith = adverts + " adverts";
        } else if ("balance".equalsIgnoreCase(used)) {
            if (num(u.get("balance")) < money) throw new Backend.ApiError(422, "credit", "Your balance is not enough");
            u.put("balance", num(u.get("balance")) - money);
            paidWith = money + " " + currency;
        } else if ("VISA".equalsIgnoreCase(used)) {
            Map<String, Object> pay = null;
            for (Map<String, Object> p : db.t("payments")) {
                if ("adv".equals(p.get("kind")) && "paid".equals(p.get("status")) && num(p.get("user_id")) == id(u)
                        && num(p.get("amount")) >= money) pay = p;
            }
            if (pay == null) throw new Backend.ApiError(422, "payment", "The advert has not been paid");
            pay.put("status", "used");
            paidWith = pay.get("amount") + " " + currency + " by card";
        } else {
            throw new Backend.ApiError(422, "public_used", "Choose how to pay for the advert");
        }
        Map<String, Object> days = db.setting("promotion_days");
        if (kind.equals("Feature_ad")) a.put("featured_end", LocalDate.now().plusDays(num(days.get(kind))).toString());
        if (kind.equals("installed_ad")) a.put("installed_end", LocalDate.now().plusDays(num(days.get(kind))).toString());
        report(db, u, "Advert published", a.get("name") + " (" + kind + "): " + paidWith);
    }

    static Object advPrice(Store db, Backend.Req r) {
        Map<String, Object> u = r.member();
        Map<String, Object> out = map("currency", Catalog.currency(db, num(u.get("country_id"))),
                "adv_count", num(u.get("adv_count")), "balance", num(u.get("balance")));
        out.putAll(db.setting("adv_price"));
        return ok(out);
    }

    // ---- payments ----

    private static void grantPackage(Store db, Map<String, Object> u, Map<String, Object> p) {
        u.put("adv_count", num(u.get("adv_count")) + num(p.get("adv_count")));
        report(db, u, "Package", Store.loc(p.get("title"), "en") + ": " + p.get("price") + " " + p.get("currency"));
    }

    /**
     * The payment page: settles a pending payment (paid when the switch says so, granting a package
     * at once or leaving an advert payment to be used) and answers the return URL the app watches.
     */
    static String payPage(Store db, String id, boolean paid) {
        Map<String, Object> p = id.matches("\\d{1,9}") ? db.find("payments", Long.parseLong(id)) : null;
        if (p == null) return null;
        if ("pending".equals(p.get("status"))) {
            p.put("status", paid ? "paid" : "failed");
            Map<String, Object> u = db.find("users", num(p.get("user_id")));
            if (paid && "package".equals(p.get("kind")) && u != null) {
                grantPackage(db, u, db.find("packages", num(p.get("package_id"))));
                p.put("status", "used");
            }
        }
        String base = "package".equals(p.get("kind")) ? PACKAGE_RETURN : ADVERT_RETURN;
        return "failed".equals(p.get("status")) ? base + "/error?Result=NOT+CAPTURED&PaymentID=" + p.get("id")
                : base + "/success?Result=CAPTURED&PaymentID=" + p.get("id");
    }
}
