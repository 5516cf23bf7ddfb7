/*
 * Replacement for the app's backend, which cannot be had (not the real server):
 * area "shop": product detail, cart, invite friends, job applications.
 */
package server;

import static server.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Backend replacement, shop area: product detail, partner-app commands and the cart (market/…,
 * third/tb…/jd…, ticket/…, user/pddEmpowerStatus), invite friends (invite/…, user/inviteCode) and
 * job applications (apply/…). Goods are the rows of the "goods" table; the optional
 * "goods_extras" rows (by goods_id) add a detail's shop logo, pictures and comments. Carts,
 * claims and applications are kept per user in "cart", "invite_claims", "invite_card_claims"
 * and "applications". A user's own invite code is "BM" + identifier; the users invited by it
 * carry it in their invite_code; an invitee has ordered once one of its "orders" is past status 0.
 */
final class ShopEndpoints {

    /** The picture served for a poster, QR code or goods: a 1×1 PNG. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private final BackendServer server;

    ShopEndpoints(BackendServer server) {
        this.server = server;
        server.route("market/goodsDetail", r -> detail(goods(r.required("goods_id"), r.intParam("type", 0))));
        server.route("market/goodsInfo", this::goodsInfo);
        server.route("third/tbGoodsDetail", r -> detail(goods(r.required("goods_id"), 1)));
        server.route("third/jdGoodsDetail", r -> detail(goods(r.required("goods_id"), 2)));
        server.route("market/graphicDetails", this::graphicDetails);
        server.route("third/tbComment", this::tbComment);
        server.route("market/guess", r -> guess(goods(r.required("goods_id"), r.intParam("type", 0))));
        server.route("third/tbGuess", r -> guess(goods(r.required("goods_id"), 1)));
        server.route("ticket/tbCommandUrl", r -> command(r, true));
        server.route("ticket/jdCommandUrl", r -> command(r, false));
        server.route("ticket/pddCommandUrl", r -> command(r, false));
        server.route("ticket/wphCommandUrl", r -> command(r, false));
        server.route("ticket/snCommandUrl", r -> command(r, false));
        server.route("user/pddEmpowerStatus", this::empowerStatus);
        server.route("market/pddEmpower", this::pddEmpower);
        server.route("market/addCart", this::addCart);
        server.route("market/cartList", r -> BackendServer.page(cartOf(server.currentUser(r)), r));
        server.route("market/delCart", this::deleteCart);
        server.route("invite/playbill", this::playbill);
        server.route("invite/inviteRecord", r -> BackendServer.page(inviteRecords(server.currentUser(r)), r));
        server.route("invite/receive", this::receiveGrade);
        server.route("invite/receiveCard", this::receiveCard);
        server.route("user/inviteCode", this::inviteCode);
        server.route("invite/playbill.png", r -> IMAGE);
        server.route("invite/qrcode.png", r -> IMAGE);
        server.route("goods/picture.png", r -> IMAGE);
        server.route("apply/applyTransport", r -> apply(r, "transport", "school_id"));
        server.route("apply/applyDelivery", r -> apply(r, "delivery", "sex", "school_id", "house_id?"));
        server.route("apply/applyTally", r -> apply(r, "tally", "school_id"));
        server.route("apply/applyStation", r -> apply(r, "station", "area_detail", "station_name", "school_str", "business_license"));
        server.route("apply/stationInfo", r -> station(server.currentUser(r)));
        server.route("apply/stationApplyAgain", this::stationApplyAgain);
    }

    // ---------------------------------------------------------------- goods

    /** The goods row of this id (and type, unless 0). */
    private JsonObject goods(String goodsId, int type) {
        for (JsonElement row : server.table("goods")) {
            JsonObject goods = row.getAsJsonObject();
            if (goodsId.equals(text(goods, "goods_id")) && (type == 0 || type == goods.get("type").getAsInt())) return goods;
        }
        throw new BackendServer.ApiError("商品不存在");
    }

    /** market/goodsInfo: by goods_id, or by goods_url when the id is unknown. */
    private Object goodsInfo(BackendServer.Request request) {
        String url = request.param("goods_url");
        JsonObject byUrl = url == null || url.isEmpty() ? null : BackendServer.find(server.table("goods"), "goods_url", url);
        return detail(byUrl != null ? byUrl : goods(request.required("goods_id"), request.intParam("type", 0)));
    }

    private JsonObject extras(JsonObject goods) {
        JsonObject extras = BackendServer.find(server.table("goods_extras"), "goods_id", text(goods, "goods_id"));
        return extras != null ? extras : new JsonObject();
    }

    /** A goods row in the shape of ShoppingDetailsEntity. */
    private JsonObject detail(JsonObject goods) {
        JsonObject extras = extras(goods);
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"goods_name", "goods_id", "shop_name", "reserve_price", "goods_price",
                "goods_sales", "coupon_money", "goods_url", "supplier_code", "discount"}) {
            detail.add(key, goods.get(key));
        }
        JsonArray images = new JsonArray();
        if (!text(goods, "goods_img").isEmpty()) images.add(text(goods, "goods_img"));
        detail.add("image_arr", extras.has("image_arr") ? extras.get("image_arr") : images);
        JsonArray coupons = new JsonArray();
        if (number(text(goods, "coupon_money")) > 0) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            long now = System.currentTimeMillis();
            JsonObject coupon = new JsonObject();
            coupon.addProperty("coupon_money", text(goods, "coupon_money"));
            coupon.addProperty("coupon_start", goods.has("coupon_start") ? text(goods, "coupon_start") : day.format(new Date(now)));
            coupon.addProperty("coupon_end", goods.has("coupon_end") ? text(goods, "coupon_end") : day.format(new Date(now + 30L * 86400000L)));
            coupons.add(coupon);
        }
        detail.add("coupon", coupons);
        detail.addProperty("shop_logo", extras.has("shop_logo") ? text(extras, "shop_logo") : "");
        detail.add("detail_pics", extras.has("detail_pics") ? extras.get("detail_pics") : new JsonArray());
        return detail;
    }

    /** market/graphicDetails: the detail pictures of a goods. */
    private Object graphicDetails(BackendServer.Request request) {
        JsonObject extras = extras(goods(request.required("goods_id"), request.intParam("type", 0)));
        JsonObject result = new JsonObject();
        result.add("images", extras.has("detail_pics") ? extras.get("detail_pics") : new JsonArray());
        result.addProperty("images_html", "");
        return result;
    }

    /** third/tbComment: the buyers' comments of a Taobao goods. */
    private Object tbComment(BackendServer.Request request) {
        JsonObject extras = extras(goods(request.required("goods_id"), 1));
        JsonArray comments = extras.has("comments") ? extras.getAsJsonArray("comments") : new JsonArray();
        JsonObject result = new JsonObject();
        result.addProperty("comment_num", comments.size());
        result.addProperty("comment_append_num", 0);
        result.add("list", comments);
        return result;
    }

    /** Up to ten other goods of the same type, those of the same category first. */
    private JsonArray guess(JsonObject goods) {
        JsonArray same = new JsonArray();
        JsonArray other = new JsonArray();
        for (JsonElement row : server.table("goods")) {
            JsonObject candidate = row.getAsJsonObject();
            if (candidate == goods || candidate.get("type").getAsInt() != goods.get("type").getAsInt()) continue;
            (text(candidate, "cid").equals(text(goods, "cid")) ? same : other).add(candidate);
        }
        same.addAll(other);
        JsonArray result = new JsonArray();
        for (int i = 0; i < same.size() && i < 10; i++) result.add(same.get(i));
        return result;
    }

    /**
     * ticket/…CommandUrl: for Taobao a command to paste into its app, for the other shops the
     * goods' link; kind 2 names the goods by customize_category_goods_id (its row id).
     */
    private Object command(BackendServer.Request request, boolean taobao) {
        JsonObject goods = request.intParam("kind", 1) == 2
                ? BackendServer.find(server.table("goods"), "id", request.required("customize_category_goods_id"))
                : goods(request.required("goods_id"), 0);
        if (goods == null) throw new BackendServer.ApiError("商品不存在");
        JsonArray result = new JsonArray();
        if (taobao) {
            String token = Integer.toString(Math.abs(text(goods, "goods_id").hashCode()), 36).toUpperCase(Locale.ROOT);
            result.add("￥" + token + "￥ " + text(goods, "goods_name"));
        } else {
            result.add(text(goods, "goods_url"));
        }
        return result;
    }

    /** user/pddEmpowerStatus: the user's authorisation states (0 = not authorised). */
    private Object empowerStatus(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject result = new JsonObject();
        for (String key : new String[]{"tb_empower_status", "jd_empower_status", "pdd_empower_status"}) {
            result.addProperty(key, user.has(key) ? user.get(key).getAsInt() : 0);
        }
        return result;
    }

    /** market/pddEmpower: the authorisation page for this user. */
    private Object pddEmpower(BackendServer.Request request) {
        JsonObject result = new JsonObject();
        result.addProperty("url", "https://pdd.example/auth?state=" + text(server.currentUser(request), "identifier"));
        result.addProperty("customer_tel", "");
        return result;
    }

    // ---------------------------------------------------------------- cart

    private static final String[] CART_FIELDS = {"goods_id", "goods_img", "goods_name", "shop_name", "goods_sales",
            "reserve_price", "goods_price", "coupon_money", "cid", "category_name", "goods_url", "coupon_start",
            "coupon_end", "shop_logo", "supplier_code"};

    /** market/addCart: adds the goods to the user's cart; the same goods again replaces its row. */
    private Object addCart(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        String goodsId = request.required("goods_id");
        JsonArray cart = server.table("cart");
        for (JsonElement item : cartOf(user)) {
            if (goodsId.equals(text(item.getAsJsonObject(), "goods_id"))) cart.remove(item);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", BackendServer.nextId(cart, "id"));
        item.addProperty("user_id", text(user, "identifier"));
        item.addProperty("type", request.intParam("type", 1));
        for (String key : CART_FIELDS) item.addProperty(key, request.param(key) == null ? "" : request.param(key));
        cart.add(item);
        return null;
    }

    /** The user's cart, newest first. */
    private JsonArray cartOf(JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonElement item : server.table("cart")) {
            if (text(user, "identifier").equals(text(item.getAsJsonObject(), "user_id"))) items.add(item);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) newestFirst.add(items.get(i));
        return newestFirst;
    }

    /** market/delCart: removes one item of the user's cart. */
    private Object deleteCart(BackendServer.Request request) {
        String cartId = request.required("cart_id");
        for (JsonElement item : cartOf(server.currentUser(request))) {
            if (cartId.equals(text(item.getAsJsonObject(), "id"))) {
                server.table("cart").remove(item);
                return null;
            }
        }
        throw new BackendServer.ApiError("购物车中没有该商品");
    }

    // ---------------------------------------------------------------- invite

    static String inviteCodeOf(JsonObject user) {
        return "BM" + text(user, "identifier");
    }

    /** The users who registered with this user's invite code. */
    private static JsonArray invitees(BackendServer server, JsonObject user) {
        JsonArray invitees = new JsonArray();
        for (JsonElement row : server.table("users")) {
            if (inviteCodeOf(user).equals(text(row.getAsJsonObject(), "invite_code"))) invitees.add(row);
        }
        return invitees;
    }

    /** Whether the user has placed an order (an order past status 0, "not yet placed"). */
    private static boolean hasOrdered(BackendServer server, JsonObject user) {
        for (JsonElement row : server.table("orders")) {
            JsonObject order = row.getAsJsonObject();
            if (text(user, "identifier").equals(text(order, "user_id")) && number(text(order, "status")) > 0) return true;
        }
        return false;
    }

    private static boolean claimed(BackendServer server, String table, JsonObject user, String key, String id) {
        for (JsonElement row : server.table(table)) {
            JsonObject claim = row.getAsJsonObject();
            if (text(user, "identifier").equals(text(claim, "user_id")) && id.equals(text(claim, key))) return true;
        }
        return false;
    }

    /** Records the claim and answers with it (the app takes a claim's answer as its success). */
    private JsonObject claim(String table, JsonObject user, String key, String id) {
        JsonObject claim = new JsonObject();
        claim.addProperty("user_id", text(user, "identifier"));
        claim.addProperty(key, id);
        server.table(table).add(claim);
        return claim;
    }

    /**
     * Invite/info's invitation part, added to its answer: the milestones (invite_info: num, status
     * 1 when reached, img) and prizes (invite_prize: id, prize_name, num, receive_status 1 not
     * reached, 2 to claim, 3 claimed) of the
     * "invite_grades" table for this user, and the share link (share_url).
     */
    static void addInviteProgress(BackendServer server, BackendServer.Request request, JsonObject data) {
        JsonObject user = server.currentUser(request);
        JsonObject progress = inviteProgress(server, user);
        data.add("invite_info", progress.get("invite_info"));
        data.add("invite_prize", progress.get("invite_prize"));
        data.addProperty("share_url", inviteLink(request, user));
    }

    private static JsonObject inviteProgress(BackendServer server, JsonObject user) {
        int invited = invitees(server, user).size();
        JsonArray info = new JsonArray();
        JsonArray prizes = new JsonArray();
        for (JsonElement row : server.table("invite_grades")) {
            JsonObject grade = row.getAsJsonObject();
            int num = grade.get("num").getAsInt();
            JsonObject milestone = new JsonObject();
            milestone.addProperty("num", num);
            milestone.addProperty("status", invited >= num ? 1 : 0);
            milestone.addProperty("img", text(grade, "img"));
            info.add(milestone);
            JsonObject prize = new JsonObject();
            prize.add("id", grade.get("id"));
            prize.addProperty("prize_name", text(grade, "prize_name"));
            prize.addProperty("num", num);
            boolean claimed = claimed(server, "invite_claims", user, "grade_id", text(grade, "id"));
            prize.addProperty("receive_status", claimed ? 3 : invited >= num ? 2 : 1);
            prizes.add(prize);
        }
        JsonObject result = new JsonObject();
        result.add("invite_info", info);
        result.add("invite_prize", prizes);
        return result;
    }

    /** invite/inviteRecord: the invitees, whether each has ordered and whether its reward is claimed. */
    private JsonArray inviteRecords(JsonObject user) {
        JsonArray records = new JsonArray();
        for (JsonElement row : invitees(server, user)) {
            JsonObject invitee = row.getAsJsonObject();
            String phone = text(invitee, "username");
            JsonObject record = new JsonObject();
            record.addProperty("id", invitee.get("identifier").getAsInt());
            record.addProperty("username", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
            record.addProperty("order_status", hasOrdered(server, invitee) ? 1 : 0);
            record.addProperty("receive_status", claimed(server, "invite_card_claims", user, "invitee_id", text(invitee, "identifier")) ? 1 : 0);
            records.add(record);
        }
        return records;
    }

    /** invite/receive: the prize of a reached grade, once. */
    private Object receiveGrade(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        String gradeId = request.required("invite_grade_id");
        JsonObject grade = BackendServer.find(server.table("invite_grades"), "id", gradeId);
        if (grade == null) throw new BackendServer.ApiError("奖励不存在");
        if (invitees(server, user).size() < grade.get("num").getAsInt()) throw new BackendServer.ApiError("邀请人数不足");
        if (claimed(server, "invite_claims", user, "grade_id", gradeId)) throw new BackendServer.ApiError("该奖励已领取");
        return claim("invite_claims", user, "grade_id", gradeId);
    }

    /** invite/receiveCard: the reward for one invitee who has ordered, once. */
    private Object receiveCard(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        String inviteeId = request.required("receive_id");
        JsonObject record = null;
        for (JsonElement row : inviteRecords(user)) {
            if (inviteeId.equals(text(row.getAsJsonObject(), "id"))) record = row.getAsJsonObject();
        }
        if (record == null) throw new BackendServer.ApiError("邀请记录不存在");
        if (record.get("order_status").getAsInt() == 0) throw new BackendServer.ApiError("好友还未下单");
        if (record.get("receive_status").getAsInt() == 1) throw new BackendServer.ApiError("该奖励已领取");
        return claim("invite_card_claims", user, "invitee_id", inviteeId);
    }

    /** The link that registers with this user's invite code, on the host the app called. */
    static String inviteLink(BackendServer.Request request, JsonObject user) {
        return "http://" + request.header("Host") + "/invite/register?code=" + inviteCodeOf(user);
    }

    /** invite/playbill: the user's poster, carrying the invite link. */
    private Object playbill(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject result = new JsonObject();
        result.addProperty("url", "http://" + request.header("Host") + "/invite/playbill.png?code=" + inviteCodeOf(user));
        result.addProperty("customer_tel", "");
        return result;
    }

    /** user/inviteCode: the user's code and the QR image of the user's invite link. */
    private Object inviteCode(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject result = new JsonObject();
        result.addProperty("code", inviteCodeOf(user));
        result.addProperty("url", "http://" + request.header("Host") + "/invite/qrcode.png?code=" + inviteCodeOf(user));
        return result;
    }

    // ---------------------------------------------------------------- applications

    private static final String[] APPLICANT_FIELDS = {"realname", "idcard", "phone", "alipay", "area", "area_code",
            "front_idcard", "back_idcard"};

    private JsonObject application(JsonObject user, String role) {
        for (JsonElement row : server.table("applications")) {
            JsonObject application = row.getAsJsonObject();
            if (text(user, "identifier").equals(text(application, "user_id")) && role.equals(text(application, "role"))) {
                return application;
            }
        }
        return null;
    }

    /**
     * apply/apply…: stores the user's application for the role, to be reviewed (status 0); a role
     * field ending in "?" may be absent.
     */
    private Object apply(BackendServer.Request request, String role, String... roleFields) {
        JsonObject user = server.currentUser(request);
        if (application(user, role) != null) throw new BackendServer.ApiError("您已提交过申请，请等待审核");
        JsonObject application = new JsonObject();
        application.addProperty("user_id", text(user, "identifier"));
        application.addProperty("role", role);
        application.addProperty("status", 0);
        for (String key : APPLICANT_FIELDS) application.addProperty(key, request.required(key));
        for (String key : roleFields) {
            if (!key.endsWith("?")) application.addProperty(key, request.required(key));
            else application.addProperty(key.substring(0, key.length() - 1), request.param(key.substring(0, key.length() - 1)));
        }
        if (!application.get("phone").getAsString().matches("1\\d{10}")) throw new BackendServer.ApiError("手机号格式不正确");
        server.table("applications").add(application);
        return null;
    }

    private JsonObject station(JsonObject user) {
        JsonObject station = application(user, "station");
        if (station == null) throw new BackendServer.ApiError("暂无驿站入驻信息");
        return station;
    }

    /** apply/stationApplyAgain: adds served schools to the user's station. */
    private Object stationApplyAgain(BackendServer.Request request) {
        JsonObject station = station(server.currentUser(request));
        Set<String> schools = new LinkedHashSet<>();
        for (String id : (text(station, "school_str") + "," + request.required("school_str")).split(",")) {
            if (!id.trim().isEmpty()) schools.add(id.trim());
        }
        station.addProperty("school_str", String.join(",", schools));
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
