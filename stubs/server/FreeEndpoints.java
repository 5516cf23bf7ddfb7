/*
 * Backend replacement, area "free": the rebate-shopping tab. Category tree, goods lists of the
 * partner platforms (type 1 Taobao, 2 JD, 3 PDD, 4 VIP, 5 Suning) and of the app's own preferred
 * mall, keyword search with prompts and hot keywords, custom modules, the tab's home sections and
 * the user's Taobao/JD/PDD authorization. Every answer is computed from data.json's tables goods,
 * categories, preference_categories, modules, search_keywords and teaching_videos and from the
 * request: filtered by platform, category (with its sub-categories) and keyword, sorted by the
 * request's status (1 as stored, 2/3 price up/down, 4/5 sales up/down) and paged.
 */
package server;

import static server.BackendServer.text;
import static server.BackendServer.toArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import server.BackendServer.ApiError;
import server.BackendServer.Request;

final class FreeEndpoints {
    private static final int TAOBAO = 1;
    private static final int JD = 2;
    private static final int PDD = 3;
    /** Price up to which a JD item counts as a free-shipping choice. */
    private static final double FREE_SHIPPING_PRICE = 9.9;
    private static final String[] PLATFORMS = {"tb", "jd", "pdd", "qq", "wb"};
    /** Deepest price cut first: price over list price, smallest first. */
    private static final Comparator<JsonObject> BY_DISCOUNT =
            Comparator.comparingDouble(g -> number(g, "goods_price") / Math.max(number(g, "reserve_price"), 0.01));

    private final BackendServer server;

    FreeEndpoints(BackendServer server) {
        this.server = server;
        server.route("third/category", this::categories);
        server.route("third/homeInfo", request -> homeInfo());
        server.route("third/tbSearchGoodsByCategory", request -> list(request, byType(TAOBAO).and(inCategory(request))));
        server.route("third/tbSearch", request -> search(request, byType(TAOBAO)));
        server.route("third/searchInterface", request -> hotKeywords());
        server.route("third/searchPrompting", this::prompts);
        server.route("third/jdRealTimeList", request -> sorted(request, byType(JD), order(5)));
        server.route("third/jdBrandDiscount", request -> sorted(request,
                byType(JD).and(g -> number(g, "reserve_price") > number(g, "goods_price")), BY_DISCOUNT));
        server.route("third/jdFreeShippingChoice", request -> sorted(request,
                byType(JD).and(g -> number(g, "goods_price") <= FREE_SHIPPING_PRICE), order(2)));
        server.route("depot/jdGoodsList", request -> list(request, byType(JD).and(inCategory(request))));
        server.route("depot/pddGoodsList", request -> list(request, byType(PDD).and(inCategory(request))));
        server.route("depot/jdSearch", request -> search(request, byType(JD)));
        server.route("depot/pddSearch", request -> search(request, byType(PDD)));
        server.route("market/goodsList", request -> list(request, byType(request.intParam("type", 0))));
        server.route("market/search", request -> search(request, byType(request.intParam("type", 0))));
        server.route("market/customizeModule", this::modules);
        server.route("market/moduleGoods", this::moduleGoods);
        server.route("market/recommendGoods", request -> recommended(10));
        server.route("market/teachingVideo", request -> teachingVideo());
        server.route("preference/category", request -> server.table("preference_categories"));
        server.route("preference/goodsList", request -> list(request, preferred(request.intParam("customize_category_id", 0))));
        server.route("preference/search", request -> search(request, preferred(0)));
        server.route("user/checkEmpowerStatus", this::empowerStatus);
        server.route("user/bindinfo", this::bindAccount);
    }

    /** third/category: the categories whose parent is pid (0 = the top level). */
    private Object categories(Request request) {
        int pid = request.intParam("pid", 0);
        JsonArray result = new JsonArray();
        for (JsonElement row : server.table("categories")) {
            if (row.getAsJsonObject().get("pid").getAsInt() == pid) result.add(row);
        }
        return result;
    }

    /** third/homeInfo: the tab's four sections, each computed from the Taobao goods. */
    private Object homeInfo() {
        List<JsonObject> taobao = goods(byType(TAOBAO));
        JsonObject info = new JsonObject();
        info.add("brand_info", top(taobao, Comparator.comparingDouble(g -> -number(g, "coupon_money")), 2));
        info.add("ranking_list", top(taobao, Comparator.comparingDouble(g -> -number(g, "goods_sales")), 2));
        info.add("panic_buying", top(taobao, BY_DISCOUNT, 3));
        info.add("recommend_goods", recommended(3));
        return info;
    }

    /** One page of the matching goods in the order of the request's status. */
    private Object list(Request request, Predicate<JsonObject> filter) {
        return sorted(request, filter, order(request.intParam("status", 1)));
    }

    private Object sorted(Request request, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> rows = goods(filter);
        if (order != null) rows.sort(order);
        return BackendServer.page(toArray(rows), request);
    }

    /** A keyword search: the keyword is required; each search counts for the hot keywords. */
    private Object search(Request request, Predicate<JsonObject> filter) {
        String keywords = request.required("keywords").trim();
        countKeyword(keywords);
        return list(request, filter.and(g -> text(g, "goods_name").contains(keywords)));
    }

    /** third/searchInterface: the hot keywords, most searched first. */
    private Object hotKeywords() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.table("search_keywords")) rows.add(row.getAsJsonObject());
        rows.sort(Comparator.comparingInt(k -> -k.get("hits").getAsInt()));
        JsonArray result = new JsonArray();
        for (int i = 0; i < rows.size() && i < 8; i++) {
            JsonObject keyword = new JsonObject();
            keyword.addProperty("keywords", rows.get(i).get("keywords").getAsString());
            result.add(keyword);
        }
        return result;
    }

    private void countKeyword(String keywords) {
        JsonObject row = BackendServer.find(server.table("search_keywords"), "keywords", keywords);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("keywords", keywords);
            row.addProperty("hits", 0);
            server.table("search_keywords").add(row);
        }
        row.addProperty("hits", row.get("hits").getAsInt() + 1);
    }

    /** third/searchPrompting: names of goods containing the keyword, at most 10, no repeats. */
    private Object prompts(Request request) {
        String keywords = request.param("keywords");
        JsonArray result = new JsonArray();
        if (keywords == null || keywords.trim().isEmpty()) return result;
        List<String> names = new ArrayList<>();
        for (JsonObject g : goods(g -> text(g, "goods_name").contains(keywords.trim()))) {
            String name = text(g, "goods_name");
            if (!names.contains(name) && names.size() < 10) {
                names.add(name);
                JsonObject prompt = new JsonObject();
                prompt.addProperty("name", name);
                result.add(prompt);
            }
        }
        return result;
    }

    /** market/customizeModule: the modules of a platform (type), or all when type is absent. */
    private Object modules(Request request) {
        int type = request.intParam("type", 0);
        JsonArray result = new JsonArray();
        for (JsonElement row : server.table("modules")) {
            JsonObject module = row.getAsJsonObject();
            if (type != 0 && module.get("type").getAsInt() != type) continue;
            JsonObject entry = new JsonObject();
            entry.add("id", module.get("id"));
            entry.add("img", module.get("img"));
            entry.add("name", module.get("name"));
            result.add(entry);
        }
        return result;
    }

    /** market/moduleGoods: one page of a module's goods. */
    private Object moduleGoods(Request request) {
        JsonObject module = BackendServer.find(server.table("modules"), "id", request.required("module_id"));
        if (module == null) throw new ApiError("模块不存在");
        JsonArray ids = module.getAsJsonArray("goods_ids");
        return BackendServer.page(toArray(goods(g -> ids.contains(g.get("goods_id")))), request);
    }

    /** The own mall's goods, best sellers first. */
    private JsonArray recommended(int count) {
        return top(goods(preferred(0)), Comparator.comparingDouble(g -> -number(g, "goods_sales")), count);
    }

    /** market/teachingVideo: the newest tutorial video. */
    private Object teachingVideo() {
        JsonArray videos = server.table("teaching_videos");
        if (videos.size() == 0) throw new ApiError("暂无教程视频");
        return videos.get(videos.size() - 1);
    }

    /** user/checkEmpowerStatus: the signed-in user's authorization of each platform (1 = done). */
    private Object empowerStatus(Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject status = new JsonObject();
        for (String platform : PLATFORMS) {
            JsonElement value = user.get(platform + "_empower_status");
            status.addProperty(platform + "_empower_status", value == null ? 0 : value.getAsInt());
        }
        return status;
    }

    /**
     * user/bindinfo: binds the platform account of kind (1 Taobao, 2 JD, 3 PDD, 4 QQ, 5 Weibo) to the
     * user and answers the user's authorization status (the app's success observers take non-null data).
     */
    private Object bindAccount(Request request) {
        JsonObject user = server.currentUser(request);
        int kind = request.intParam("kind", 0);
        if (kind < 1 || kind > PLATFORMS.length) throw new ApiError("不支持的授权类型");
        String openid = request.required("openid");
        request.required("access_token");
        user.addProperty(PLATFORMS[kind - 1] + "_openid", openid);
        user.addProperty(PLATFORMS[kind - 1] + "_empower_status", 1);
        return empowerStatus(request);
    }

    // ---------------------------------------------------------------- goods helpers

    private List<JsonObject> goods(Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.table("goods")) {
            if (filter.test(row.getAsJsonObject())) rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static Predicate<JsonObject> byType(int type) {
        return g -> g.get("type").getAsInt() == type;
    }

    private static Predicate<JsonObject> preferred(int preferenceId) {
        return g -> g.has("preference_id") && (preferenceId == 0 || g.get("preference_id").getAsInt() == preferenceId);
    }

    /** Goods of the request's cid or of one of its sub-categories; cid absent or 0 means all. */
    private Predicate<JsonObject> inCategory(Request request) {
        String cid = request.param("cid");
        if (cid == null || cid.isEmpty() || cid.equals("0")) return g -> true;
        return g -> {
            for (String c = text(g, "cid"); c != null; c = parentOf(c)) {
                if (c.equals(cid)) return true;
            }
            return false;
        };
    }

    private String parentOf(String cid) {
        JsonObject category = BackendServer.find(server.table("categories"), "cid", cid);
        return category == null || category.get("pid").getAsInt() == 0 ? null : category.get("pid").getAsString();
    }

    private static Comparator<JsonObject> order(int status) {
        switch (status) {
            case 2: return Comparator.comparingDouble(g -> number(g, "goods_price"));
            case 3: return Comparator.comparingDouble(g -> -number(g, "goods_price"));
            case 4: return Comparator.comparingDouble(g -> number(g, "goods_sales"));
            case 5: return Comparator.comparingDouble(g -> -number(g, "goods_sales"));
            default: return null;
        }
    }

    private static JsonArray top(List<JsonObject> rows, Comparator<JsonObject> order, int count) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort(order);
        return toArray(copy.subList(0, Math.min(count, copy.size())));
    }

    private static double number(JsonObject row, String key) {
        String value = text(row, key);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
