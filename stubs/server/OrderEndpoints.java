/*
 * Replacement for the app's backend, which cannot be had (not the real server):
 * area "orders": banners, pickup orders, payment, coupons, addresses, schools.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.BackendServer.ApiError;
import server.BackendServer.Request;

/**
 * Part of the backend replacement (see BackendServer): the endpoints of the delivery home, the
 * user's pickup orders (create, change, cancel, list, detail, pay parameters), delivery addresses,
 * coupons and the school data the order form picks from.
 *
 * Orders live in the table "orders", one row per order: id, order_number, short_identifier,
 * user_id, name, tel, area, area_code, school_id, house_id, storey, hostel_id, station_id,
 * take_code, take_img, type (1 a mall order picked up free, 2 a paid pickup), status (0 waiting to
 * be placed or paid, 1 unsorted, 2 sorted, 3 in transport, 4 in delivery, 5 done, 7 cancelled),
 * pay_price, pay_type (0 unpaid, 1 Alipay, 2 WeChat, 3 coupon), dispatch_date, dispatch_time,
 * create_at; mall orders also carry orderno, shop_name, goods_name, goods_img, kind; the worker
 * areas add transport_worker and delivery_worker (user identifiers).
 *
 * Other tables: schools {id, school_name, price, area_code}, houses {id, school_id, house_name},
 * hostels {id, house_id, storey, hostel_name}, stations {id, school_id, station_name, tel},
 * dispatch_times {school_id, times}, banners {id, type, img, url}, addresses {id, user_id, name,
 * tel, area, area_code, school_id, house_id, hostel_id, is_default}, gift_cards {id, name,
 * satisfy_money, money, days, remarks} (the new-user coupon), cards {id, user_id, gift_id, name,
 * satisfy_money, money, start_date, end_date, remarks, kind 1 coupon / 2 raffle ticket,
 * use_status 0 unused / 2 used}.
 */
final class OrderEndpoints {

    /** Orders in a row (not cancelled) for each raffle ticket of the order-streak reward. */
    private static final int STREAK = 3;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BackendServer server;

    OrderEndpoints(BackendServer server) {
        this.server = server;
        server.route("banner/showList", this::banners);
        server.route("order/showSomeOrder", this::activeOrders);
        server.route("order/orderList", this::orderList);
        server.route("order/orderDetail", r -> detail(ownOrder(r)));
        server.route("order/orderInfo", r -> info(ownOrder(r)));
        server.route("order/cancelOrder", this::cancelOrder);
        server.route("order/createFreeOrder", this::createFreeOrder);
        server.route("order/createChargeOrder", this::createChargeOrder);
        server.route("order/updOrder", this::updateOrder);
        server.route("pay/pay", this::payParameters);
        server.route("card/newCardInfo", this::newCardInfo);
        server.route("card/receive", this::receiveCard);
        server.route("card/orderCardInfo", this::orderCardInfo);
        server.route("card/cardList", this::cardList);
        server.route("card/usableCardNum", this::usableCardNum);
        server.route("address/showList", this::addressList);
        server.route("address/defaultAddress", this::defaultAddress);
        server.route("address/addAddress", r -> saveAddress(r, null));
        server.route("address/updAddress", r -> saveAddress(r, ownAddress(r)));
        server.route("address/delAddress", this::deleteAddress);
        server.route("other/showHouseBySchool", r -> rowsOf("houses", "school_id", r.required("school_id"), "id", "house_name"));
        server.route("other/showHostelByHouse", this::hostelsByHouse);
        server.route("other/showStationBySchool", r -> rowsOf("stations", "school_id", r.required("school_id"), "id", "station_name"));
        server.route("other/takeInfo", this::takeInfo);
        server.route("other/timeLists", this::timeLists);
    }

    // ---------------------------------------------------------------- home

    /** banner/showList: the banners of a type. */
    private Object banners(Request request) {
        String type = String.valueOf(request.intParam("type", 1));
        JsonArray list = new JsonArray();
        for (JsonObject banner : rows("banners")) {
            if (type.equals(text(banner, "type"))) list.add(banner);
        }
        return list;
    }

    /** order/showSomeOrder: the user's orders not yet done or cancelled, newest first. */
    private Object activeOrders(Request request) {
        return listed(userOrders(request, 0, 1, 2, 3, 4));
    }

    // ---------------------------------------------------------------- orders

    /** order/orderList: one page of the user's orders of a tab: 1 to place, 2 unsorted, 3 on the way, 4 done. */
    private Object orderList(Request request) {
        int type = request.intParam("type", 0);
        List<JsonObject> orders;
        switch (type) {
            case 1: orders = userOrders(request, 0); break;
            case 2: orders = userOrders(request, 1); break;
            case 3: orders = userOrders(request, 2, 3, 4); break;
            case 4: orders = userOrders(request, 5); break;
            default: throw new ApiError("参数type错误");
        }
        return BackendServer.page(listed(orders), request);
    }

    /** order/cancelOrder: an order that waits to be placed, paid or sorted becomes cancelled; answers its number. */
    private Object cancelOrder(Request request) {
        JsonObject order = ownOrder(request);
        int status = order.get("status").getAsInt();
        if (status != 0 && status != 1) throw new ApiError("订单当前状态不可取消");
        order.addProperty("status", 7);
        return text(order, "order_number");
    }

    /**
     * order/createFreeOrder: the pickup details of one of the user's mall orders that waits to be
     * placed (order_id); it becomes an unsorted order.
     */
    private Object createFreeOrder(Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject order = BackendServer.find(server.table("orders"), "id", request.required("order_id"));
        if (order == null || !text(user, "identifier").equals(text(order, "user_id"))) throw new ApiError("订单不存在");
        if (order.get("type").getAsInt() != 1 || order.get("status").getAsInt() != 0) throw new ApiError("该订单已下单");
        fillPickup(order, request, user);
        order.addProperty("status", 1);
        order.addProperty("pay_price", "0.00");
        order.addProperty("pay_type", 0);
        JsonObject info = info(order);
        info.addProperty("status", 1);
        return info;
    }

    /**
     * order/createChargeOrder: a new paid pickup at the school's price, less the chosen coupon
     * (card_id, "0" for none). Answer status 2 asks for payment; 1 when the coupon covers it all.
     */
    private Object createChargeOrder(Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject school = BackendServer.find(server.table("schools"), "id", request.required("school_id"));
        if (school == null) throw new ApiError("学校不存在");
        double price = school.get("price").getAsDouble();
        String cardId = request.param("card_id");
        JsonObject card = null;
        if (cardId != null && !cardId.isEmpty() && !"0".equals(cardId)) {
            card = BackendServer.find(server.table("cards"), "id", cardId);
            if (card == null || !text(user, "identifier").equals(text(card, "user_id"))
                    || !usable(card)) throw new ApiError("优惠券不可用");
            if (card.get("satisfy_money").getAsDouble() > price) throw new ApiError("优惠券未满足使用条件");
            price = Math.max(0, price - card.get("money").getAsDouble());
            card.addProperty("use_status", 2);
        }
        JsonArray orders = server.table("orders");
        JsonObject order = new JsonObject();
        long id = BackendServer.nextId(orders, "id");
        order.addProperty("id", String.valueOf(id));
        order.addProperty("order_number", "BM" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", id));
        order.addProperty("user_id", text(user, "identifier"));
        order.addProperty("type", 2);
        order.addProperty("create_at", LocalDateTime.now().format(TIME));
        order.addProperty("card_id", card == null ? "0" : cardId);
        fillPickup(order, request, user);
        order.addProperty("pay_price", String.format("%.2f", price));
        order.addProperty("pay_type", price > 0 ? 0 : 3);
        order.addProperty("status", price > 0 ? 0 : 1);
        orders.add(order);
        JsonObject info = info(order);
        info.addProperty("status", price > 0 ? 2 : 1);
        return info;
    }

    /** order/updOrder: changes the contact, room, station, code and dispatch time of an unsorted order. */
    private Object updateOrder(Request request) {
        JsonObject order = ownOrder(request);
        if (order.get("status").getAsInt() != 1) throw new ApiError("订单已分拣，无法修改");
        order.addProperty("name", request.required("name"));
        order.addProperty("tel", request.required("tel"));
        String houseId = request.param("house_id");
        if (houseId != null && !houseId.isEmpty()) setRoom(order, houseId, request.required("hostel_id"));
        setStation(order, request.required("station_id"));
        setTake(order, request);
        order.addProperty("dispatch_date", request.param("dispatch_date"));
        order.addProperty("dispatch_time", request.param("dispatch_time"));
        return info(order);
    }

    /** pay/pay: the parameters the payment SDK of pay_type (1 Alipay, 2 WeChat) needs for an unpaid order. */
    private Object payParameters(Request request) {
        JsonObject order = ownOrder(request);
        if (order.get("status").getAsInt() != 0 || order.get("type").getAsInt() != 2) throw new ApiError("订单无需支付");
        String number = text(order, "order_number");
        String amount = text(order, "pay_price");
        JsonObject data = new JsonObject();
        switch (request.intParam("pay_type", 0)) {
            case 1:
                data.addProperty("param", "app_id=0&method=alipay.trade.app.pay&biz_content="
                        + "{\"out_trade_no\":\"" + number + "\",\"total_amount\":\"" + amount + "\"}&sign=0");
                return data;
            case 2:
                data.addProperty("appid", "YOUR_WX_APP_ID");
                data.addProperty("partnerid", "0");
                data.addProperty("prepayid", "wx" + number);
                data.addProperty("package", "Sign=WXPay");
                data.addProperty("noncestr", number);
                data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("sign", "0");
                return data;
            default:
                throw new ApiError("支付方式错误");
        }
    }

    private void fillPickup(JsonObject order, Request request, JsonObject user) {
        order.addProperty("name", request.required("name"));
        order.addProperty("tel", request.required("tel"));
        order.addProperty("area", request.required("area"));
        order.addProperty("area_code", request.required("area_code"));
        String schoolId = request.required("school_id");
        if (BackendServer.find(server.table("schools"), "id", schoolId) == null) throw new ApiError("学校不存在");
        order.addProperty("school_id", schoolId);
        setRoom(order, request.required("house_id"), request.required("hostel_id"));
        setStation(order, request.required("station_id"));
        setTake(order, request);
        order.addProperty("dispatch_date", request.param("dispatch_date"));
        order.addProperty("dispatch_time", request.param("dispatch_time"));
        order.addProperty("short_identifier", "B" + text(order, "id"));
        if ("0".equals(request.param("address_id")) && request.intParam("is_default", 0) == 1) {
            JsonObject address = new JsonObject();
            for (String key : new String[]{"name", "tel", "area", "area_code", "school_id", "house_id", "hostel_id"}) {
                address.add(key, order.get(key));
            }
            addAddress(user, address, true);
        }
    }

    private void setRoom(JsonObject order, String houseId, String hostelId) {
        JsonObject hostel = BackendServer.find(server.table("hostels"), "id", hostelId);
        if (hostel == null || !houseId.equals(text(hostel, "house_id"))) throw new ApiError("寝室不存在");
        JsonObject house = BackendServer.find(server.table("houses"), "id", houseId);
        if (order.has("school_id") && !text(order, "school_id").equals(text(house, "school_id"))) throw new ApiError("宿舍楼不属于该学校");
        order.addProperty("house_id", houseId);
        order.addProperty("hostel_id", hostelId);
        order.addProperty("storey", text(hostel, "storey"));
    }

    private void setStation(JsonObject order, String stationId) {
        JsonObject station = BackendServer.find(server.table("stations"), "id", stationId);
        if (station == null || !text(order, "school_id").equals(text(station, "school_id"))) throw new ApiError("驿站不存在");
        order.addProperty("station_id", stationId);
    }

    /** A pickup code or a photo of the ID code is needed. */
    private void setTake(JsonObject order, Request request) {
        String code = request.param("take_code");
        String img = request.param("take_img");
        if ((code == null || code.trim().isEmpty()) && (img == null || img.trim().isEmpty())) throw new ApiError("请输入取件码或上传身份码");
        order.addProperty("take_code", code == null ? "" : code.trim());
        order.addProperty("take_img", img == null ? "" : img);
    }

    /** The order of the request's order_number, when it is the user's. */
    private JsonObject ownOrder(Request request) {
        JsonObject user = server.currentUser(request);
        JsonObject order = BackendServer.find(server.table("orders"), "order_number", request.required("order_number"));
        if (order == null || !text(user, "identifier").equals(text(order, "user_id"))) throw new ApiError("订单不存在");
        return order;
    }

    /** The user's orders in any of the statuses, newest first. */
    private List<JsonObject> userOrders(Request request, int... statuses) {
        String userId = text(server.currentUser(request), "identifier");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : rows("orders")) {
            int status = order.get("status").getAsInt();
            if (userId.equals(text(order, "user_id")) && Arrays.stream(statuses).anyMatch(s -> s == status)) list.add(order);
        }
        list.sort(Comparator.comparing((JsonObject o) -> text(o, "create_at")).thenComparing(o -> Long.parseLong(text(o, "id"))).reversed());
        return list;
    }

    /** Orders in the shape of OrderListEntity. */
    private JsonArray listed(List<JsonObject> orders) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "create_at", "orderno", "order_number", "short_identifier",
                    "shop_name", "goods_name", "goods_img", "status", "type", "kind"}) {
                item.add(key, order.get(key));
            }
            JsonObject station = BackendServer.find(server.table("stations"), "id", text(order, "station_id"));
            item.addProperty("station_name", station == null ? null : text(station, "station_name"));
            item.addProperty("station_tel", station == null ? null : text(station, "tel"));
            worker(item, "transport", text(order, "transport_worker"));
            worker(item, "delivery", text(order, "delivery_worker"));
            list.add(item);
        }
        return list;
    }

    private void worker(JsonObject item, String role, String userId) {
        JsonObject user = userId == null ? null : BackendServer.find(server.table("users"), "identifier", userId);
        item.addProperty(role + "_realname", user == null ? null : text(user, "nickname"));
        item.addProperty(role + "_tel", user == null ? null : text(user, "username"));
    }

    /** An order in the shape of OrderDetailEntity. */
    private Object detail(JsonObject order) {
        JsonObject info = info(order);
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"create_at", "order_number", "short_identifier", "station_name", "name", "tel",
                "address", "take_code", "take_img", "pay_price", "deliver_time"}) {
            detail.add(key, info.get(key));
        }
        detail.add("id", order.get("id"));
        detail.addProperty("start_delivery_time", String.valueOf(deliveryStart(order).atZone(ZoneId.systemDefault()).toEpochSecond()));
        detail.addProperty("pay_type", order.has("pay_type") ? order.get("pay_type").getAsInt() : 0);
        detail.add("type", order.get("type"));
        detail.add("status", order.get("status"));
        return detail;
    }

    /** An order in the shape of OrderInfoEntity. */
    private JsonObject info(JsonObject order) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"create_at", "order_number", "short_identifier", "school_id", "station_id",
                "house_id", "storey", "hostel_id", "name", "tel", "area", "take_code", "take_img", "pay_price",
                "dispatch_date", "dispatch_time", "status"}) {
            info.add(key, order.get(key));
        }
        JsonObject school = BackendServer.find(server.table("schools"), "id", text(order, "school_id"));
        JsonObject house = BackendServer.find(server.table("houses"), "id", text(order, "house_id"));
        JsonObject hostel = BackendServer.find(server.table("hostels"), "id", text(order, "hostel_id"));
        JsonObject station = BackendServer.find(server.table("stations"), "id", text(order, "station_id"));
        info.addProperty("school_name", school == null ? null : text(school, "school_name"));
        info.addProperty("house_name", house == null ? null : text(house, "house_name"));
        info.addProperty("storey_alias", text(order, "storey") == null ? null : text(order, "storey") + "层");
        info.addProperty("hostel_name", hostel == null ? null : text(hostel, "hostel_name"));
        info.addProperty("hostel_alias", hostel == null ? null : text(hostel, "hostel_name"));
        info.addProperty("station_name", station == null ? null : text(station, "station_name"));
        info.addProperty("address", (school == null ? "" : text(school, "school_name")) + (house == null ? "" : text(house, "house_name"))
                + (hostel == null ? "" : text(hostel, "hostel_name")));
        info.addProperty("deliver_time", deliveryStart(order).plusHours(2).format(TIME));
        return info;
    }

    /** Delivery starts at the dispatch slot's start, else an hour after the order was made. */
    private LocalDateTime deliveryStart(JsonObject order) {
        String date = text(order, "dispatch_date");
        String time = text(order, "dispatch_time");
        if (date != null && !date.isEmpty() && time != null && time.matches("\\d{1,2}:\\d{2}.*")) {
            String[] hm = time.substring(0, time.indexOf(':') + 3).split(":");
            return LocalDate.parse(date, DAY).atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
        }
        String created = text(order, "create_at");
        return (created == null ? LocalDateTime.now() : LocalDateTime.parse(created, TIME)).plusHours(1);
    }

    // ---------------------------------------------------------------- coupons

    /** card/newCardInfo: the new-user coupon while the user has not received it, else nothing. */
    private Object newCardInfo(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        for (JsonObject gift : rows("gift_cards")) {
            if (!received(userId, text(gift, "id"))) return gift;
        }
        return null;
    }

    /** card/receive: the user receives the new-user coupon card_id, valid from today for its days; answers the new card's id. */
    private Object receiveCard(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        JsonObject gift = BackendServer.find(server.table("gift_cards"), "id", request.required("card_id"));
        if (gift == null) throw new ApiError("优惠券不存在");
        if (received(userId, text(gift, "id"))) throw new ApiError("您已领取过该优惠券");
        JsonArray cards = server.table("cards");
        JsonObject card = new JsonObject();
        card.addProperty("id", String.valueOf(BackendServer.nextId(cards, "id")));
        card.addProperty("user_id", userId);
        card.addProperty("gift_id", text(gift, "id"));
        for (String key : new String[]{"name", "satisfy_money", "money", "remarks"}) card.add(key, gift.get(key));
        card.addProperty("start_date", LocalDate.now().format(DAY));
        card.addProperty("end_date", LocalDate.now().plusDays(gift.get("days").getAsLong()).format(DAY));
        card.addProperty("kind", 1);
        card.addProperty("use_status", 0);
        cards.add(card);
        return text(card, "id");
    }

    /**
     * card/orderCardInfo: the order-streak reward — the user's orders that were not cancelled and
     * one raffle ticket for every STREAK of them; nothing before the first streak.
     */
    private Object orderCardInfo(Request request) {
        int reached = userOrders(request, 0, 1, 2, 3, 4, 5).size();
        if (reached < STREAK) return null;
        JsonObject data = new JsonObject();
        data.addProperty("reach_num", reached);
        data.addProperty("draw_num", reached / STREAK);
        return data;
    }

    /** card/cardList: one page of the user's cards, type 1 valid or 2 expired by date; kind 2 only unused coupons. */
    private Object cardList(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        int type = request.intParam("type", 1);
        int kind = request.intParam("kind", 0);
        JsonArray list = new JsonArray();
        for (JsonObject card : rows("cards")) {
            if (!userId.equals(text(card, "user_id")) || expired(card) != (type == 2)) continue;
            if (kind == 2 && !usable(card)) continue;
            JsonObject item = card.deepCopy();
            item.addProperty("status", type == 2 ? 2 : 1);
            list.add(item);
        }
        return BackendServer.page(list, request);
    }

    /** card/usableCardNum: how many of the user's coupons can pay for an order. */
    private Object usableCardNum(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        request.required("school_id");
        int count = 0;
        for (JsonObject card : rows("cards")) {
            if (userId.equals(text(card, "user_id")) && usable(card)) count++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", String.valueOf(count));
        return data;
    }

    private boolean received(String userId, String giftId) {
        for (JsonObject card : rows("cards")) {
            if (userId.equals(text(card, "user_id")) && giftId.equals(text(card, "gift_id"))) return true;
        }
        return false;
    }

    private static boolean expired(JsonObject card) {
        return LocalDate.parse(text(card, "end_date"), DAY).isBefore(LocalDate.now());
    }

    /** An unused coupon (kind 1) within its dates. */
    private static boolean usable(JsonObject card) {
        return card.get("kind").getAsInt() == 1 && card.get("use_status").getAsInt() == 0 && !expired(card)
                && !LocalDate.parse(text(card, "start_date"), DAY).isAfter(LocalDate.now());
    }

    // ---------------------------------------------------------------- addresses

    /** address/showList: one page of the user's addresses, the default first. */
    private Object addressList(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject address : rows("addresses")) {
            if (userId.equals(text(address, "user_id"))) mine.add(address);
        }
        mine.sort(Comparator.comparing((JsonObject a) -> -a.get("is_default").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject address : mine) list.add(addressView(address));
        return BackendServer.page(list, request);
    }

    /** address/defaultAddress: the user's default address, or nothing. */
    private Object defaultAddress(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        for (JsonObject address : rows("addresses")) {
            if (userId.equals(text(address, "user_id")) && address.get("is_default").getAsInt() == 1) return addressView(address);
        }
        return null;
    }

    /** address/addAddress and address/updAddress (existing = the user's address_id). */
    private Object saveAddress(Request request, JsonObject existing) {
        JsonObject user = server.currentUser(request);
        JsonObject address = existing == null ? new JsonObject() : existing;
        address.addProperty("name", request.required("name"));
        address.addProperty("tel", request.required("tel"));
        address.addProperty("area", request.required("area"));
        address.addProperty("area_code", request.required("area_code"));
        JsonObject school = BackendServer.find(server.table("schools"), "id", request.required("school_id"));
        if (school == null) throw new ApiError("学校不存在");
        address.addProperty("school_id", text(school, "id"));
        JsonObject check = new JsonObject();
        check.addProperty("school_id", text(school, "id"));
        setRoom(check, request.required("house_id"), request.required("hostel_id"));
        address.add("house_id", check.get("house_id"));
        address.add("hostel_id", check.get("hostel_id"));
        boolean isDefault = request.intParam("is_default", 0) == 1;
        if (existing == null) {
            addAddress(user, address, isDefault);
        } else if (isDefault) {
            makeDefault(text(user, "identifier"), address);
        } else {
            address.addProperty("is_default", 0);
        }
        return null;
    }

    private void addAddress(JsonObject user, JsonObject address, boolean isDefault) {
        JsonArray addresses = server.table("addresses");
        address.addProperty("id", String.valueOf(BackendServer.nextId(addresses, "id")));
        address.addProperty("user_id", text(user, "identifier"));
        address.addProperty("is_default", 0);
        addresses.add(address);
        if (isDefault) makeDefault(text(user, "identifier"), address);
    }

    /** One default address per user. */
    private void makeDefault(String userId, JsonObject address) {
        for (JsonObject other : rows("addresses")) {
            if (userId.equals(text(other, "user_id"))) other.addProperty("is_default", 0);
        }
        address.addProperty("is_default", 1);
    }

    /** address/delAddress. */
    private Object deleteAddress(Request request) {
        server.table("addresses").remove(ownAddress(request));
        return null;
    }

    private JsonObject ownAddress(Request request) {
        String userId = text(server.currentUser(request), "identifier");
        JsonObject address = BackendServer.find(server.table("addresses"), "id", request.required("address_id"));
        if (address == null || !userId.equals(text(address, "user_id"))) throw new ApiError("地址不存在");
        return address;
    }

    /** An address in the shape of AddressListEntity. */
    private JsonObject addressView(JsonObject address) {
        JsonObject view = address.deepCopy();
        view.remove("user_id");
        JsonObject school = BackendServer.find(server.table("schools"), "id", text(address, "school_id"));
        JsonObject house = BackendServer.find(server.table("houses"), "id", text(address, "house_id"));
        JsonObject hostel = BackendServer.find(server.table("hostels"), "id", text(address, "hostel_id"));
        view.addProperty("school_name", school == null ? null : text(school, "school_name"));
        view.addProperty("house_name", house == null ? null : text(house, "house_name"));
        view.addProperty("storey", hostel == null ? null : text(hostel, "storey"));
        view.addProperty("storey_alias", hostel == null ? null : text(hostel, "storey") + "层");
        view.addProperty("hostel_name", hostel == null ? null : text(hostel, "hostel_name"));
        view.addProperty("hostel_alias", hostel == null ? null : text(hostel, "hostel_name"));
        return view;
    }

    // ---------------------------------------------------------------- school data of the order form

    /** other/showHostelByHouse: the rooms of a house by storey, in the shape of RoomListEntity. */
    private Object hostelsByHouse(Request request) {
        String houseId = request.required("house_id");
        Map<Integer, JsonArray> byStorey = new TreeMap<>();
        for (JsonObject hostel : rows("hostels")) {
            if (!houseId.equals(text(hostel, "house_id"))) continue;
            JsonObject room = hostel.deepCopy();
            room.addProperty("storey_alias", text(hostel, "storey") + "层");
            room.addProperty("hostel_alias", text(hostel, "hostel_name"));
            byStorey.computeIfAbsent(Integer.parseInt(text(hostel, "storey")), k -> new JsonArray()).add(room);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonArray> entry : byStorey.entrySet()) {
            JsonObject storey = new JsonObject();
            storey.addProperty("storey", String.valueOf(entry.getKey()));
            storey.addProperty("storey_alias", entry.getKey() + "层");
            storey.add("room", entry.getValue());
            list.add(storey);
        }
        return list;
    }

    /** other/takeInfo: where the school's parcels are picked up. */
    private Object takeInfo(Request request) {
        String schoolId = request.required("school_id");
        StringBuilder names = new StringBuilder();
        for (JsonObject station : rows("stations")) {
            if (schoolId.equals(text(station, "school_id"))) names.append(names.length() == 0 ? "" : "、").append(text(station, "station_name"));
        }
        if (names.length() == 0) throw new ApiError("所选学校暂无驿站");
        JsonObject data = new JsonObject();
        data.addProperty("str", "可代拿驿站：" + names + "。请填写驿站短信中的取件码，或上传身份码截图。");
        return data;
    }

    /** other/timeLists: the school's dispatch slots for today and tomorrow. */
    private Object timeLists(Request request) {
        JsonObject slots = BackendServer.find(server.table("dispatch_times"), "school_id", request.required("school_id"));
        JsonArray list = new JsonArray();
        if (slots == null) return list;
        String[] remarks = {"今天", "明天"};
        for (int day = 0; day < remarks.length; day++) {
            JsonObject date = new JsonObject();
            date.addProperty("dispatch_date", LocalDate.now().plusDays(day).format(DAY));
            date.addProperty("remarks", remarks[day]);
            date.add("arr", slots.get("times"));
            list.add(date);
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.table(table)) list.add(element.getAsJsonObject());
        return list;
    }

    /** The rows of a table whose key equals the value, with only the listed fields. */
    private Object rowsOf(String table, String key, String value, String... fields) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows(table)) {
            if (!value.equals(text(row, key))) continue;
            JsonObject item = new JsonObject();
            for (String field : fields) item.add(field, row.get(field));
            list.add(item);
        }
        return list;
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
