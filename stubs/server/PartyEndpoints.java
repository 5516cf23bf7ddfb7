/*
 * Backend replacement, area "party": flash sales and half-price deals, rankings, brand specials,
 * themed channels and activity web pages. Every answer is computed from data.json's goods table
 * and the small tables panic_slots, goods_ranks, brands, market_categories, active_modules and
 * web_active_urls (goods are referred to by goods_id).
 */
package server;

import static server.BackendServer.toArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import server.BackendServer.ApiError;
import server.BackendServer.Request;

final class PartyEndpoints {
    /** Taobao goods, the only ones the third/tb… channels list. */
    private static final int TAOBAO = 1;
    /** Price bands of the 9.9 free-shipping tabs 1 to 4: {above, up to}. */
    private static final double[][] SHIPPING_BANDS = {{0, 19.9}, {0, 5.9}, {5.9, 9.9}, {9.9, 19.9}};
    /** Smallest coupon that counts as a big coupon. */
    private static final double LARGE_COUPON = 20;

    private final BackendServer server;

    PartyEndpoints(BackendServer server) {
        this.server = server;
        server.route("third/tbPanicBuying", request -> slots(request, "panic"));
        server.route("third/tbHalfPirce", request -> slots(request, "half"));
        server.route("third/tbRankingList", this::rankingList);
        server.route("third/tbBrandInfo", this::brandInfo);
        server.route("third/tbBrandGoodsList", this::brandGoods);
        server.route("third/tbRecommendGoods", this::recommendGoods);
        server.route("market/categoryInfoOne", request -> categories(1));
        server.route("market/categoryInfoTwo", request -> categories(2));
        server.route("market/activeList", this::activeList);
        server.route("third/tbFreeShippingChoice", this::freeShipping);
        server.route("third/largeCoupon", this::largeCoupon);
        server.route("depot/webActiveUrl", this::webActiveUrl);
    }

    /**
     * The slots of a channel, in the order of the table, each with its status now: 1 for the last
     * slot that has started today (the one selling now), 0 for the earlier ones, 2 for those not
     * started (later today or tomorrow); and the goods of the slot named by kind, or of the one
     * selling now when kind is empty.
     */
    private Object slots(Request request, String channel) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement row : server.table("panic_slots")) {
            if (channel.equals(row.getAsJsonObject().get("channel").getAsString())) slots.add(row.getAsJsonObject());
        }
        if (slots.isEmpty()) throw new ApiError("暂无场次");
        LocalTime now = LocalTime.now();
        int selling = -1;
        for (int i = 0; i < slots.size(); i++) {
            if (started(slots.get(i), now)) selling = i;
        }
        String kind = request.param("kind");
        JsonObject chosen = null;
        JsonArray play = new JsonArray();
        for (int i = 0; i < slots.size(); i++) {
            JsonObject slot = slots.get(i);
            JsonObject entry = new JsonObject();
            entry.addProperty("str", slot.get("str").getAsString());
            entry.addProperty("kind", slot.get("kind").getAsString());
            entry.addProperty("status", i == selling ? 1 : started(slot, now) ? 0 : 2);
            play.add(entry);
            if (kind == null || kind.isEmpty() ? i == Math.max(selling, 0) : kind.equals(slot.get("kind").getAsString())) {
                chosen = slot;
            }
        }
        if (chosen == null) throw new ApiError("场次不存在");
        JsonObject result = new JsonObject();
        result.add("info", goodsOf(chosen.getAsJsonArray("goods_ids")));
        result.add("play", play);
        return result;
    }

    private static boolean started(JsonObject slot, LocalTime now) {
        return slot.get("day").getAsInt() == 0 && !now.isBefore(LocalTime.parse(slot.get("start").getAsString()));
    }

    /** Ranking 1 (two hours), 2 (all day) or 3 (hot picks) of a category (0 = all), best first. */
    private Object rankingList(Request request) {
        int type = request.intParam("type", 0);
        if (type < 1 || type > 3) throw new ApiError("榜单类型错误");
        int cid = request.intParam("cid", 0);
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement row : server.table("goods_ranks")) {
            JsonObject rank = row.getAsJsonObject();
            if (rank.get("type").getAsInt() != type) continue;
            JsonObject goods = BackendServer.find(server.table("goods"), "goods_id", rank.get("goods_id").getAsString());
            if (goods == null || !inCategory(goods, cid)) continue;
            JsonObject shown = goods.deepCopy();
            shown.addProperty("goods_sales", rank.get("sales").getAsString());
            ranked.add(shown);
        }
        ranked.sort(Comparator.comparingDouble((JsonObject goods) -> number(goods, "goods_sales")).reversed());
        return BackendServer.page(toArray(ranked), request);
    }

    /** The brands of a category (0 = all), each with its first three goods. */
    private Object brandInfo(Request request) {
        int cid = request.intParam("cid", 0);
        JsonArray brands = new JsonArray();
        for (JsonElement row : server.table("brands")) {
            JsonObject brand = row.getAsJsonObject();
            if (cid != 0 && brand.get("cid").getAsInt() != cid) continue;
            JsonObject shown = brand.deepCopy();
            shown.remove("goods_ids");
            JsonArray goods = goodsOf(brand.getAsJsonArray("goods_ids"));
            JsonArray firstThree = new JsonArray();
            for (int i = 0; i < goods.size() && i < 3; i++) firstThree.add(goods.get(i));
            shown.add("goods", firstThree);
            brands.add(shown);
        }
        return BackendServer.page(brands, request);
    }

    /** A page of one brand's goods, with the brand's description. */
    private Object brandGoods(Request request) {
        JsonObject brand = BackendServer.find(server.table("brands"), "brand_id", request.required("brand_id"));
        if (brand == null) throw new ApiError("品牌不存在");
        JsonObject page = BackendServer.page(goodsOf(brand.getAsJsonArray("goods_ids")), request);
        page.add("brand_desc", brand.get("brand_desc"));
        return page;
    }

    /** Taobao goods of a category (0 = all), best sellers first. */
    private Object recommendGoods(Request request) {
        int cid = request.intParam("cid", 0);
        List<JsonObject> goods = taobaoGoods();
        goods.removeIf(row -> !inCategory(row, cid));
        goods.sort(Comparator.comparingDouble((JsonObject row) -> number(row, "goods_sales")).reversed());
        return BackendServer.page(toArray(goods), request);
    }

    /** The market categories of one level, as MarketCategoryEntity. */
    private Object categories(int level) {
        JsonArray list = new JsonArray();
        for (JsonElement row : server.table("market_categories")) {
            if (row.getAsJsonObject().get("level").getAsInt() == level) list.add(row);
        }
        return list;
    }

    /** The goods of an activity (3 = 淘抢购, 4 = 聚划算) in a category (0 = all). */
    private Object activeList(Request request) {
        String type = request.required("type");
        int cid = request.intParam("cid", 0);
        JsonObject module = BackendServer.find(server.table("active_modules"), "type", type);
        if (module == null) throw new ApiError("活动不存在");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement row : goodsOf(module.getAsJsonArray("goods_ids"))) {
            if (inCategory(row.getAsJsonObject(), cid)) goods.add(row.getAsJsonObject());
        }
        return BackendServer.page(toArray(goods), request);
    }

    /** Taobao goods in the price band of tab 1 (all up to 19.9), 2 (5.9), 3 (9.9) or 4 (19.9). */
    private Object freeShipping(Request request) {
        int type = request.intParam("type", 0);
        if (type < 1 || type > SHIPPING_BANDS.length) throw new ApiError("类型错误");
        double[] band = SHIPPING_BANDS[type - 1];
        List<JsonObject> goods = taobaoGoods();
        goods.removeIf(row -> number(row, "goods_price") <= band[0] || number(row, "goods_price") > band[1]);
        goods.sort(Comparator.comparingDouble((JsonObject row) -> number(row, "goods_sales")).reversed());
        return BackendServer.page(toArray(goods), request);
    }

    /** Taobao goods with a coupon of at least LARGE_COUPON, biggest coupon first. */
    private Object largeCoupon(Request request) {
        List<JsonObject> goods = taobaoGoods();
        goods.removeIf(row -> number(row, "coupon_money") < LARGE_COUPON);
        goods.sort(Comparator.comparingDouble((JsonObject row) -> number(row, "coupon_money")).reversed());
        return BackendServer.page(toArray(goods), request);
    }

    /** The page of an activity type, as TeachingVideoEntity (url, customer_tel). */
    private Object webActiveUrl(Request request) {
        JsonObject page = BackendServer.find(server.table("web_active_urls"), "type", request.required("type"));
        if (page == null) throw new ApiError("活动不存在");
        JsonObject result = new JsonObject();
        result.add("url", page.get("url"));
        result.add("customer_tel", page.get("customer_tel"));
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray goodsOf(JsonArray ids) {
        JsonArray goods = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject row = BackendServer.find(server.table("goods"), "goods_id", id.getAsString());
            if (row != null) goods.add(row);
        }
        return goods;
    }

    private List<JsonObject> taobaoGoods() {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement row : server.table("goods")) {
            JsonElement type = row.getAsJsonObject().get("type");
            if (type != null && type.getAsInt() == TAOBAO) goods.add(row.getAsJsonObject());
        }
        return goods;
    }

    private static boolean inCategory(JsonObject goods, int cid) {
        return cid == 0 || String.valueOf(cid).equals(goods.get("cid").getAsString());
    }

    private static double number(JsonObject row, String key) {
        JsonElement value = row.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) return 0;
        return Double.parseDouble(value.getAsString().trim());
    }
}
