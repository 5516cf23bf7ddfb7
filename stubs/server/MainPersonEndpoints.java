/*
 * Replacement for the app's backend, which cannot be had (not the real server):
 * area "main-person": accounts, profile, messages, notices, smart search.
 */
package server;

import static server.BackendServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer.ApiError;
import server.BackendServer.Request;
import server.BackendServer.Upload;

/**
 * Part of the backend replacement (see BackendServer): the endpoints of the main screen, sign-in
 * and the account pages — third-party sign-in status, phone binding, account links, profile,
 * messages, notices, agreements and help pages, feedback, image upload, schools of an area, the
 * invitation summary (read only), the user's order counts and the search of copied goods text.
 *
 * Tables (data.json): users, messages {id, user_id, type 1 system / 2 order, content, create_at,
 * is_read}, notices {id, notice, create_at}, treaties {type, url, customer_tel}, schools {id,
 * school_name, price, area_code}, invite_config {img_url, remarks}, uploads, feedback;
 * read here, written by other areas: orders {user_id, status …} and goods {goods_id, goods_name,
 * type …}.
 */
final class MainPersonEndpoints {

    /** The app's own goods command inside copied text: ￥code￥. */
    private static final Pattern COMMAND = Pattern.compile("￥([0-9A-Za-z]+)￥");

    private final BackendServer server;

    MainPersonEndpoints(BackendServer server) {
        this.server = server;
        server.route("enter/judgeEmpowerStatus", this::judgeEmpowerStatus);
        server.route("user/sendCode", this::sendBindCode);
        server.route("user/bindTel", this::bindTel);
        server.route("user/wxEmpower", this::wxEmpower);
        server.route("user/updInfo", this::updateInfo);
        server.route("user/msgCenter", this::messageCenter);
        server.route("user/msgList", this::messageList);
        server.route("user/readMsg", this::readMessages);
        server.route("other/treatyUrl", this::treatyUrl);
        server.route("other/uploadImg", this::uploadImage);
        server.route("other/feedback", this::feedback);
        server.route("other/notice", this::latestNotice);
        server.route("other/noticeList", this::noticeList);
        server.route("other/showSchoolByArea", this::schoolsByArea);
        server.route("Invite/info", this::inviteInfo);
        server.route("order/orderNum", this::orderCounts);
        server.route("market/judgeFrom", this::judgeFrom);
        server.route("market/ejectSearch", this::ejectSearch);
        server.route("preference/commandSearch", this::commandSearch);
    }

    // ---------------------------------------------------------------- sign-in and account links

    /**
     * enter/judgeEmpowerStatus: type 1 WeChat, 2 QQ, 3 Weibo and that site's openid → status 2
     * with a session token when a user has it bound, else status 1 (the user must log in with a
     * phone, which binds it).
     */
    private Object judgeEmpowerStatus(Request request) {
        String site = site(request.intParam("type", 0));
        String openid = request.required(site + "_openid");
        JsonObject user = BackendServer.find(server.table("users"), site + "_openid", openid);
        JsonObject data = new JsonObject();
        data.addProperty("status", user == null ? 1 : 2);
        data.addProperty("username", user == null ? "" : user.get("username").getAsString());
        data.addProperty("user_token", user == null ? "" : server.openSession(user));
        return data;
    }

    /** user/sendCode: a code for the phone the signed-in user wants to bind. */
    private Object sendBindCode(Request request) {
        server.currentUser(request);
        String tel = phone(request);
        server.smsCodes.put(tel, String.format(Locale.ROOT, "%04d", (int) (Math.random() * 10000)));
        return null;
    }

    /** user/bindTel: the phone and its code → the user's phone changes; a new token comes back. */
    private Object bindTel(Request request) {
        JsonObject user = server.currentUser(request);
        String tel = phone(request);
        if (!request.required("code").equals(server.smsCodes.get(tel))) throw new ApiError("验证码错误");
        JsonObject owner = BackendServer.find(server.table("users"), "username", tel);
        if (owner != null && owner != user) throw new ApiError("该手机号已绑定其他账号");
        server.smsCodes.remove(tel);
        user.addProperty("username", tel);
        JsonObject data = new JsonObject();
        data.addProperty("user_token", server.openSession(user));
        return data;
    }

    /** user/wxEmpower: links a WeChat account to the signed-in user. */
    private Object wxEmpower(Request request) {
        JsonObject user = server.currentUser(request);
        link(user, "wx", request.required("wx_openid"));
        user.addProperty("wx_nickname", request.param("wx_nickname"));
        return null;
    }

    private void link(JsonObject user, String site, String openid) {
        JsonObject owner = BackendServer.find(server.table("users"), site + "_openid", openid);
        if (owner != null && owner != user) throw new ApiError("该账号已绑定其他用户");
        user.addProperty(site + "_openid", openid);
    }

    private static String site(int type) {
        if (type == 1) return "wx";
        if (type == 2) return "qq";
        if (type == 3) return "wb";
        throw new ApiError("参数type错误");
    }

    private static String phone(Request request) {
        String tel = request.required("tel");
        if (!tel.matches("1\\d{10}")) throw new ApiError("手机号格式不正确");
        return tel;
    }

    // ---------------------------------------------------------------- profile

    /**
     * user/updInfo: type says which field changes — 1 img, 2 nickname, 3 sex (1 or 2), 4 area and
     * area_code, 5 school_id (its name comes from the schools table), 6 enrollment_year.
     */
    private Object updateInfo(Request request) {
        JsonObject user = server.currentUser(request);
        switch (request.intParam("type", 0)) {
            case 1:
                user.addProperty("img", request.required("img"));
                break;
            case 2:
                String nickname = request.param("nickname");
                if (nickname == null || nickname.trim().isEmpty()) throw new ApiError("请输入您的昵称");
                user.addProperty("nickname", nickname.trim());
                break;
            case 3:
                int sex = request.intParam("sex", 0);
                if (sex != 1 && sex != 2) throw new ApiError("参数sex错误");
                user.addProperty("sex", sex);
                break;
            case 4:
                user.addProperty("area", request.required("area"));
                user.addProperty("area_code", request.required("area_code"));
                break;
            case 5:
                JsonObject school = BackendServer.find(server.table("schools"), "id", request.required("school_id"));
                if (school == null) throw new ApiError("学校不存在");
                user.addProperty("school_id", school.get("id").getAsString());
                user.addProperty("school_name", school.get("school_name").getAsString());
                break;
            case 6:
                String year = request.required("enrollment_year");
                if (!year.matches("\\d{4}")) throw new ApiError("参数enrollment_year错误");
                user.addProperty("enrollment_year", year);
                break;
            default:
                throw new ApiError("参数type错误");
        }
        return null;
    }

    /** other/uploadImg: one image part and a type → the address the image is kept under. */
    private Object uploadImage(Request request) {
        JsonObject user = server.currentUser(request);
        String type = request.required("type");
        if (request.uploads.isEmpty() || request.uploads.get(0).bytes.length == 0) throw new ApiError("请选择图片");
        Upload image = request.uploads.get(0);
        JsonArray uploads = server.table("uploads");
        long id = BackendServer.nextId(uploads, "id");
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_id", user.get("identifier").getAsString());
        row.addProperty("type", type);
        row.addProperty("size", image.bytes.length);
        row.addProperty("url", "http://files.example/uploads/" + id + "_" + image.filename);
        uploads.add(row);
        JsonObject data = new JsonObject();
        data.addProperty("url", row.get("url").getAsString());
        return data;
    }

    /** other/feedback: non-blank content from the signed-in user is stored. */
    private Object feedback(Request request) {
        JsonObject user = server.currentUser(request);
        String content = request.param("content");
        if (content == null || content.trim().isEmpty()) throw new ApiError("请输入要反馈的内容");
        JsonArray rows = server.table("feedback");
        JsonObject row = new JsonObject();
        row.addProperty("id", BackendServer.nextId(rows, "id"));
        row.addProperty("user_id", user.get("identifier").getAsString());
        row.addProperty("content", content);
        row.addProperty("create_at", now());
        rows.add(row);
        return null;
    }

    /** other/showSchoolByArea: the schools of a district code. */
    private Object schoolsByArea(Request request) {
        String area = request.required("area_code");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.table("schools")) {
            JsonObject school = element.getAsJsonObject();
            if (area.equals(school.get("area_code").getAsString())) {
                JsonObject item = new JsonObject();
                item.add("id", school.get("id"));
                item.add("school_name", school.get("school_name"));
                item.add("price", school.get("price"));
                item.addProperty("isSelected", false);
                list.add(item);
            }
        }
        return list;
    }

    /** other/treatyUrl: the page of a type (1, 2 job agreements, 3 about us, 4 help center …) and the service phone. */
    private Object treatyUrl(Request request) {
        JsonObject treaty = BackendServer.find(server.table("treaties"), "type",
                String.valueOf(request.intParam("type", 0)));
        if (treaty == null) throw new ApiError("参数type错误");
        return treaty;
    }

    // ---------------------------------------------------------------- messages and notices

    /** user/msgCenter: per type with messages, the newest one and whether any is unread (status 1). */
    private Object messageCenter(Request request) {
        String userId = server.currentUser(request).get("identifier").getAsString();
        Map<String, JsonObject> center = new LinkedHashMap<>();
        String[] keys = {"", "system_msg", "order_msg"};
        for (JsonElement element : server.table("messages")) {
            JsonObject message = element.getAsJsonObject();
            int type = message.get("type").getAsInt();
            if (!userId.equals(message.get("user_id").getAsString()) || type < 1 || type > 2) continue;
            JsonObject entry = center.get(keys[type]);
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("type", type);
                entry.addProperty("status", 0);
                entry.addProperty("create_at", "");
                center.put(keys[type], entry);
            }
            if (message.get("create_at").getAsString().compareTo(entry.get("create_at").getAsString()) >= 0) {
                entry.add("create_at", message.get("create_at"));
                entry.add("msg", message.get("content"));
            }
            if (message.get("is_read").getAsInt() == 0) entry.addProperty("status", 1);
        }
        return center;
    }

    /** user/msgList: the user's messages of a type, newest first, one page. */
    private Object messageList(Request request) {
        String userId = server.currentUser(request).get("identifier").getAsString();
        String type = String.valueOf(request.intParam("type", 0));
        JsonArray mine = new JsonArray();
        for (JsonElement element : newestFirst(server.table("messages"))) {
            JsonObject message = element.getAsJsonObject();
            if (userId.equals(message.get("user_id").getAsString()) && type.equals(message.get("type").getAsString())) {
                mine.add(message);
            }
        }
        return BackendServer.page(mine, request);
    }

    /** user/readMsg: marks every message of the type read for the user. */
    private Object readMessages(Request request) {
        String userId = server.currentUser(request).get("identifier").getAsString();
        String type = String.valueOf(request.intParam("type", 0));
        for (JsonElement element : server.table("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (userId.equals(message.get("user_id").getAsString()) && type.equals(message.get("type").getAsString())) {
                message.addProperty("is_read", 1);
            }
        }
        return null;
    }

    /** other/notice: the newest notice's text, or none. */
    private Object latestNotice(Request request) {
        JsonArray notices = newestFirst(server.table("notices"));
        JsonObject data = new JsonObject();
        data.addProperty("notice", notices.size() == 0 ? "" : notices.get(0).getAsJsonObject().get("notice").getAsString());
        return data;
    }

    /** other/noticeList: the notices, newest first, one page. */
    private Object noticeList(Request request) {
        return BackendServer.page(newestFirst(server.table("notices")), request);
    }

    private static JsonArray newestFirst(JsonArray rows) {
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        for (JsonElement row : rows) list.add(row);
        list.sort((a, b) -> b.getAsJsonObject().get("create_at").getAsString()
                .compareTo(a.getAsJsonObject().get("create_at").getAsString()));
        JsonArray sorted = new JsonArray();
        for (JsonElement row : list) sorted.add(row);
        return sorted;
    }

    // ---------------------------------------------------------------- invitation, orders

    /**
     * Invite/info, the part of the account pages: the customer-service QR image and the rules
     * text (table invite_config). The invitation progress (invite_info, invite_prize) and the
     * share link belong to the invitation endpoints of area F, which add them to this answer.
     */
    private Object inviteInfo(Request request) {
        server.currentUser(request);
        JsonArray configs = server.table("invite_config");
        JsonObject config = configs.size() == 0 ? new JsonObject() : configs.get(0).getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("img_url", "http://" + request.header("Host") + "/" + BackendServer.text(config, "img_url")); // a path served here
        data.add("remarks", config.get("remarks"));
        ShopEndpoints.addInviteProgress(server, request, data);
        return data;
    }

    /**
     * order/orderNum: the user's orders by status — 0 not yet placed, 1 not sorted, 2 sorted,
     * 3 in transport, 4 in delivery (2 to 4 count as running).
     */
    private Object orderCounts(Request request) {
        String userId = server.currentUser(request).get("identifier").getAsString();
        int[] byStatus = new int[6];
        for (JsonElement element : server.table("orders")) {
            JsonObject order = element.getAsJsonObject();
            JsonElement owner = order.get("user_id");
            int status = order.get("status").getAsInt();
            if (owner != null && userId.equals(owner.getAsString()) && status >= 0 && status < 6) byStatus[status]++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("wait_create_num", byStatus[0]);
        data.addProperty("wait_sorting_num", byStatus[1]);
        data.addProperty("run_num", byStatus[2] + byStatus[3] + byStatus[4]);
        data.addProperty("has_sorting_num", byStatus[2]);
        data.addProperty("transport_num", byStatus[3]);
        data.addProperty("delivery_num", byStatus[4]);
        return data;
    }

    // ---------------------------------------------------------------- search of copied text

    /** market/judgeFrom: kind 1 for the app's own goods command, 2 for other goods text, 0 for too little text. */
    private Object judgeFrom(Request request) {
        String text = request.required("text").trim();
        JsonObject data = new JsonObject();
        data.addProperty("kind", COMMAND.matcher(text).find() ? 1 : text.length() < 2 ? 0 : 2);
        return data;
    }

    /** preference/commandSearch: the goods whose id the command in the text names. */
    private Object commandSearch(Request request) {
        Matcher matcher = COMMAND.matcher(request.required("keywords"));
        JsonObject goods = matcher.find() ? BackendServer.find(server.table("goods"), "goods_id", matcher.group(1)) : null;
        if (goods == null) throw new ApiError("未找到该商品");
        return goods;
    }

    /** market/ejectSearch: the goods of a mall (type) whose name and the text contain one another. */
    private Object ejectSearch(Request request) {
        String type = String.valueOf(request.intParam("type", 0));
        String text = request.required("text").trim();
        JsonArray found = new JsonArray();
        for (JsonElement element : server.table("goods")) {
            JsonObject goods = element.getAsJsonObject();
            JsonElement name = goods.get("goods_name");
            if (name == null || name.isJsonNull() || !type.equals(goods.get("type").getAsString())) continue;
            if (name.getAsString().contains(text) || text.contains(name.getAsString())) found.add(goods);
        }
        if (found.size() == 0) throw new ApiError("未找到该商品");
        JsonObject data = new JsonObject();
        data.add("info", found);
        data.addProperty("status", 1);
        return data;
    }
}
