/*
 * Replacement for the app's backend, which cannot be had (not the real server):
 * area "workers": the four worker workspaces, wallet and duty plans.
 */
package server;

import static server.BackendServer.text;
import static server.BackendServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend replacement: the workers' endpoints (transport/*, delivery/*, station/*,
 * tally/*, capital/*, arrange/*).
 *
 * A worker is a user whose type is 2 (courier station), 3 (transporter), 4 (deliverer) or
 * 5 (tally clerk). What each one serves is on its user row: station_id and service_school_ids
 * (station), service_station_ids (transporter, tally clerk), service_house_ids (deliverer).
 * Orders (table "orders": school_id, house_id, storey, station_id, status …) move through
 * status 1 waiting for sorting → 2 sorted → 3 transporting → 4 delivering → 5 completed, and the
 * worker who moves an order is written on it (station_worker, transport_worker, delivery_worker,
 * tally_worker). A list's type is its tab: 1 waiting for sorting, 3 sorted or in transport, 4
 * delivering; the transporter's one-key transport hands sorted and transporting orders to the
 * deliverers (delivering). A completed order earns each worker written on it
 * the fee of the role (table "worker_fees"); the wallet is those earnings less the withdrawals
 * (table "withdrawals"). Duty plans (table "plans") are kept per worker and date; a seeded plan
 * may give days_from_today instead of arrange_date.
 */
final class WorkerEndpoints {

    private static final int STATION = 2;
    private static final int TRANSPORT = 3;
    private static final int DELIVERY = 4;
    private static final int TALLY = 5;
    private static final String[] WORKER_FIELD = {null, null, "station_worker", "transport_worker",
            "delivery_worker", "tally_worker"};
    private static final String[] ROLE = {null, null, "station", "transport", "delivery", "tally"};

    private final BackendServer server;

    WorkerEndpoints(BackendServer server) {
        this.server = server;
        datePlans();
        int[] types = {STATION, TRANSPORT, DELIVERY, TALLY};
        for (int type : types) {
            String role = ROLE[type];
            server.route(role + "/orderInfo", r -> orderInfo(r, type));
            server.route(role + "/orderList", r -> packages(r, type));
            server.route(role + "/orderNum", r -> orderNum(r, type));
            server.route(role + "/completeOrder", r -> completed(r, type));
            server.route(role + "/deleteOrder", r -> deleteCompleted(r, type));
        }
        server.route("station/sorting", r -> move(r, STATION, r.required("order_id"), 1, 1, 2));
        server.route("tally/sorting", r -> move(r, TALLY, r.required("order_id"), 1, 1, 2));
        server.route("transport/sorting", r -> move(r, TRANSPORT, r.required("order_id"), 1, 1, 2));
        server.route("transport/transport", r -> move(r, TRANSPORT, r.required("order_id"), 2, 2, 3));
        server.route("transport/transportAll", this::transportAll);
        server.route("delivery/delivery", r -> move(r, DELIVERY, r.required("order_id"), 2, 3, 4));
        server.route("delivery/complete", r -> move(r, DELIVERY, r.required("order_id"), 4, 4, 5));
        server.route("station/serviceSchoolList", this::serviceSchools);
        server.route("tally/serviceStationList", this::serviceStations);
        server.route("capital/info", this::walletInfo);
        server.route("capital/flow", this::walletBills);
        server.route("capital/withdraw", this::withdraw);
        server.route("arrange/showInfoByMonth", this::plansByMonth);
        server.route("arrange/transportDetailByDate", r -> plansByDate(r, 1));
        server.route("arrange/deliveryDetailByDate", r -> plansByDate(r, 2));
        server.route("arrange/tallyDetailByDate", r -> plansByDate(r, 3));
    }

    // ---------------------------------------------------------------- orders

    /** The user of the token, who must be a worker of this type. */
    private JsonObject worker(BackendServer.Request request, int type) {
        JsonObject user = server.currentUser(request);
        if (user.get("type").getAsInt() != type) throw new BackendServer.ApiError("无权访问该工作台");
        return user;
    }

    /** Whether the order lies in the worker's scope; a station's and a tally clerk's lists name one school or station. */
    private boolean inScope(JsonObject order, JsonObject user, int type, BackendServer.Request request) {
        switch (type) {
            case STATION:
                return text(order, "station_id").equals(text(user, "station_id"))
                        && text(order, "school_id").equals(request.required("school_id"));
            case TRANSPORT:
                return ids(user, "service_station_ids").contains(text(order, "station_id"));
            case DELIVERY:
                return ids(user, "service_house_ids").contains(text(order, "house_id"));
            default:
                String station = request.required("station_id");
                return ids(user, "service_station_ids").contains(station)
                        && text(order, "station_id").equals(station);
        }
    }

    /** Whether an order of this status shows in the list tab. */
    private static boolean inTab(int status, int listType) {
        return listType == 3 ? status == 2 || status == 3 : status == listType;
    }

    /** The worker's orders of a tab, in table order. */
    private List<JsonObject> tabOrders(BackendServer.Request request, JsonObject user, int type, int listType) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (inTab(order.get("status").getAsInt(), listType) && inScope(order, user, type, request)) {
                result.add(order);
            }
        }
        return result;
    }

    /** One storey of a building, in the shape of OrderBuildingEntity; package_id names it. */
    private JsonObject building(JsonObject order) {
        JsonObject building = new JsonObject();
        building.addProperty("school_id", text(order, "school_id"));
        building.addProperty("house_id", text(order, "house_id"));
        building.addProperty("house_name", name("houses", text(order, "house_id"), "house_name"));
        building.addProperty("storey", text(order, "storey"));
        building.addProperty("package_id", text(order, "house_id") + "-" + text(order, "storey"));
        building.addProperty("storey_alias", text(order, "storey") + "层");
        building.addProperty("type", 0);
        building.addProperty("expand", false);
        building.addProperty("flag", false);
        building.addProperty("status", 0);
        return building;
    }

    /** The group an order falls in: its station (transport), storey (delivery) or house (station); the tally clerk has one. */
    private static String groupKey(JsonObject order, int type) {
        switch (type) {
            case TRANSPORT:
                return text(order, "station_id");
            case DELIVERY:
                return text(order, "house_id") + "-" + text(order, "storey");
            case STATION:
                return text(order, "house_id");
            default:
                return "";
        }
    }

    /**
     * The tab's orders grouped as TMOrderListEntity (by station), DMOrderListEntity (by storey),
     * CSOrderListEntity (by house) or one TAMOrderListEntity: each group counts its orders (num)
     * and, but for the deliverer's, lists its storeys (arr).
     */
    private Object orderInfo(BackendServer.Request request, int type) {
        JsonObject user = worker(request, type);
        int listType = request.intParam("type", 1);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject order : tabOrders(request, user, type, listType)) {
            JsonObject group = groups.get(groupKey(order, type));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("type", listType);
                group.addProperty("num", 0);
                if (type == TRANSPORT) {
                    group.addProperty("station_id", text(order, "station_id"));
                    group.addProperty("station_name", name("stations", text(order, "station_id"), "station_name"));
                    group.addProperty("status", 0);
                    group.addProperty("flag", false);
                } else {
                    group.addProperty("school_id", text(order, "school_id"));
                }
                if (type == DELIVERY || type == STATION) {
                    group.addProperty("house_id", text(order, "house_id"));
                    group.addProperty("house_name", name("houses", text(order, "house_id"), "house_name"));
                }
                if (type == DELIVERY) {
                    group.addProperty("storey", text(order, "storey"));
                    group.addProperty("storey_alias", text(order, "storey") + "层");
                    group.addProperty("status", 0);
                    group.addProperty("expand", false);
                } else {
                    group.add("arr", new JsonArray());
                }
                if (type == TALLY) group.addProperty("station_id", request.required("station_id"));
                groups.put(groupKey(order, type), group);
            }
            group.addProperty("num", group.get("num").getAsInt() + 1);
            if (type != DELIVERY) {
                JsonObject building = building(order);
                JsonArray buildings = group.getAsJsonArray("arr");
                if (BackendServer.find(buildings, "package_id", building.get("package_id").getAsString()) == null) {
                    buildings.add(building);
                }
            }
        }
        if (type != TALLY) {
            JsonArray list = new JsonArray();
            for (JsonObject group : groups.values()) list.add(group);
            return list;
        }
        if (!groups.isEmpty()) return groups.values().iterator().next();
        JsonObject empty = new JsonObject();
        empty.addProperty("station_id", request.required("station_id"));
        empty.addProperty("num", 0);
        empty.add("arr", new JsonArray());
        empty.addProperty("type", listType);
        return empty;
    }

    /** orderList: one page of the tab's packages of a house (and storey), as OrderPackageEntity. */
    private Object packages(BackendServer.Request request, int type) {
        JsonObject user = worker(request, type);
        String house = request.required("house_id");
        String storey = request.param("storey");
        String school = request.param("school_id");
        String station = type == TRANSPORT ? request.param("station_id") : null;
        JsonArray list = new JsonArray();
        for (JsonObject order : tabOrders(request, user, type, request.intParam("type", 1))) {
            if (!text(order, "house_id").equals(house)) continue;
            if (storey != null && !text(order, "storey").equals(storey)) continue;
            if (school != null && !text(order, "school_id").equals(school)) continue;
            if (station != null && !text(order, "station_id").equals(station)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", text(order, "id"));
            item.addProperty("storey", text(order, "storey"));
            for (String key : new String[]{"short_identifier", "take_code", "take_img", "name", "tel"}) {
                item.addProperty(key, text(order, key));
            }
            item.addProperty("button_status", 1);
            item.addProperty("role_type", 0);
            item.addProperty("order_type", 0);
            list.add(item);
        }
        return BackendServer.page(list, request);
    }

    /** orderNum: the counts of the worker's tabs, as OrderNumEntity. */
    private Object orderNum(BackendServer.Request request, int type) {
        JsonObject user = worker(request, type);
        int waiting = 0;
        int sorted = 0;
        int transport = 0;
        int delivering = 0;
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!inScope(order, user, type, request)) continue;
            int status = order.get("status").getAsInt();
            if (status == 1) waiting++;
            if (status == 2) sorted++;
            if (inTab(status, 3)) transport++;
            if (status == 4) delivering++;
        }
        JsonObject num = new JsonObject();
        num.addProperty("wait_create_num", 0);
        num.addProperty("wait_sorting_num", waiting);
        num.addProperty("run_num", transport + delivering);
        num.addProperty("has_sorting_num", sorted);
        num.addProperty("transport_num", transport);
        num.addProperty("delivery_num", delivering);
        return num;
    }

    /** Moves an order of the worker's scope, whose status is from..last, on to a status and writes the worker on it. */
    private Object move(BackendServer.Request request, int type, String orderId, int from, int last, int to) {
        JsonObject user = worker(request, type);
        JsonObject order = BackendServer.find(server.table("orders"), "id", orderId);
        if (order == null || !inServed(order, user, type)) throw new BackendServer.ApiError("订单不存在");
        int status = order.get("status").getAsInt();
        if (status < from || status > last) throw new BackendServer.ApiError("订单状态已变更，请刷新");
        order.addProperty("status", to);
        order.addProperty(WORKER_FIELD[type], text(user, "identifier"));
        if (to == 5) order.addProperty("complete_at", now());
        return null;
    }

    /** transportAll: hands the listed sorted or transporting orders (order_str, ids joined by commas) to delivery. */
    private Object transportAll(BackendServer.Request request) {
        JsonObject user = worker(request, TRANSPORT);
        int moved = 0;
        for (String id : request.required("order_str").split(",")) {
            JsonObject order = BackendServer.find(server.table("orders"), "id", id.trim());
            if (order != null && inServed(order, user, TRANSPORT) && inTab(order.get("status").getAsInt(), 3)) {
                order.addProperty("status", 4);
                order.addProperty("transport_worker", text(user, "identifier"));
                moved++;
            }
        }
        if (moved == 0) throw new BackendServer.ApiError("没有可运输的订单");
        return null;
    }

    /** Whether the order lies among what the worker serves (any school or station of theirs). */
    private static boolean inServed(JsonObject order, JsonObject user, int type) {
        switch (type) {
            case STATION:
                return text(order, "station_id").equals(text(user, "station_id"));
            case DELIVERY:
                return ids(user, "service_house_ids").contains(text(order, "house_id"));
            default:
                return ids(user, "service_station_ids").contains(text(order, "station_id"));
        }
    }

    /** Whether the order is completed, the worker's (moved by them, or at their station) and still on the role's list. */
    private static boolean completedOf(JsonObject order, JsonObject user, int type) {
        if (order.get("status").getAsInt() != 5 || ids(order, "deleted_by").contains(ROLE[type])) return false;
        return type == TRANSPORT || type == DELIVERY
                ? text(order, WORKER_FIELD[type]).equals(text(user, "identifier"))
                : inServed(order, user, type);
    }

    /** completeOrder: one page of the completed orders, newest first, as OrderCompleteEntity; a station's list is of one school, a tally clerk's of one station. */
    private Object completed(BackendServer.Request request, int type) {
        JsonObject user = worker(request, type);
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!completedOf(order, user, type)) continue;
            if (type == STATION && !text(order, "school_id").equals(request.required("school_id"))) continue;
            if (type == TALLY && !text(order, "station_id").equals(request.required("station_id"))) continue;
            orders.add(order);
        }
        orders.sort((a, b) -> text(b, "complete_at").compareTo(text(a, "complete_at")));
        JsonArray list = new JsonArray();
        for (JsonObject order : orders) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "complete_at", "short_identifier", "take_code", "take_img"}) {
                item.addProperty(key, text(order, key));
            }
            item.addProperty("station_name", name("stations", text(order, "station_id"), "station_name"));
            item.addProperty("house_name", name("houses", text(order, "house_id"), "house_name")
                    + " " + text(order, "storey") + "层");
            list.add(item);
        }
        return BackendServer.page(list, request);
    }

    /** deleteOrder: takes a completed order (order_list_id) off the role's list. */
    private Object deleteCompleted(BackendServer.Request request, int type) {
        JsonObject user = worker(request, type);
        JsonObject order = BackendServer.find(server.table("orders"), "id", request.required("order_list_id"));
        if (order == null || !completedOf(order, user, type)) throw new BackendServer.ApiError("订单不存在");
        if (!order.has("deleted_by") || !order.get("deleted_by").isJsonArray()) order.add("deleted_by", new JsonArray());
        order.getAsJsonArray("deleted_by").add(ROLE[type]);
        return null;
    }

    /** serviceSchoolList: the schools of the station, as SchoolListEntity. */
    private Object serviceSchools(BackendServer.Request request) {
        JsonObject user = worker(request, STATION);
        JsonArray list = new JsonArray();
        for (String id : ids(user, "service_school_ids")) {
            JsonObject school = new JsonObject();
            school.addProperty("id", id);
            school.addProperty("school_name", name("schools", id, "school_name"));
            JsonObject row = BackendServer.find(server.table("schools"), "id", id);
            school.addProperty("price", row != null && row.has("price") ? row.get("price").getAsDouble() : 0);
            school.addProperty("isSelected", false);
            list.add(school);
        }
        return list;
    }

    /** serviceStationList: the stations of the tally clerk, as StationListEntity. */
    private Object serviceStations(BackendServer.Request request) {
        JsonObject user = worker(request, TALLY);
        JsonArray list = new JsonArray();
        for (String id : ids(user, "service_station_ids")) {
            JsonObject station = new JsonObject();
            station.addProperty("id", id);
            station.addProperty("station_name", name("stations", id, "station_name"));
            list.add(station);
        }
        return list;
    }

    // ---------------------------------------------------------------- wallet

    /** The user of the token, who must be a worker. */
    private JsonObject anyWorker(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        int type = user.get("type").getAsInt();
        if (type < STATION || type > TALLY) throw new BackendServer.ApiError("无权访问钱包");
        return user;
    }

    /** The worker's bills, oldest first, as WalletBillEntity: an income per completed order, a withdrawal per request. */
    private List<JsonObject> bills(JsonObject user) {
        int type = user.get("type").getAsInt();
        double fee = 0;
        for (JsonElement e : server.table("worker_fees")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) fee = e.getAsJsonObject().get("fee").getAsDouble();
        }
        String me = text(user, "identifier");
        List<JsonObject> bills = new ArrayList<>();
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("status").getAsInt() == 5 && text(order, WORKER_FIELD[type]).equals(me)) {
                bills.add(bill("o" + text(order, "id"), text(order, "complete_at"), fee, 1));
            }
        }
        for (JsonElement e : server.table("withdrawals")) {
            JsonObject withdrawal = e.getAsJsonObject();
            if (text(withdrawal, "user_id").equals(me)) {
                bills.add(bill("w" + text(withdrawal, "id"), text(withdrawal, "create_at"),
                        withdrawal.get("money").getAsDouble(), 2));
            }
        }
        bills.sort((a, b) -> text(a, "create_at").compareTo(text(b, "create_at")));
        double balance = 0;
        for (JsonObject bill : bills) {
            bill.addProperty("before", balance);
            balance += bill.get("type").getAsInt() == 1 ? bill.get("present").getAsDouble() : -bill.get("present").getAsDouble();
            bill.addProperty("after", round(balance));
        }
        return bills;
    }

    private static JsonObject bill(String id, String time, double money, int type) {
        JsonObject bill = new JsonObject();
        bill.addProperty("id", id);
        bill.addProperty("create_at", time);
        bill.addProperty("present", money);
        bill.addProperty("status", type);
        bill.addProperty("type", type);
        return bill;
    }

    /** The balance after all bills. */
    private double balance(JsonObject user) {
        List<JsonObject> bills = bills(user);
        return bills.isEmpty() ? 0 : bills.get(bills.size() - 1).get("after").getAsDouble();
    }

    /** capital/info: balance, yesterday's income and the withdrawable amount, as WalletInfoEntity. */
    private Object walletInfo(BackendServer.Request request) {
        JsonObject user = anyWorker(request);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        double income = 0;
        for (JsonObject bill : bills(user)) {
            if (bill.get("type").getAsInt() == 1 && text(bill, "create_at").startsWith(yesterday)) {
                income += bill.get("present").getAsDouble();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("asset", balance(user));
        info.addProperty("yesterday_income", round(income));
        info.addProperty("withdraw_money", balance(user));
        info.addProperty("remarks", "提现申请提交后1-3个工作日内到账");
        return info;
    }

    /** capital/flow: one page of the bills, newest first; type 1 all, 2 incomes, 3 withdrawals. */
    private Object walletBills(BackendServer.Request request) {
        JsonObject user = anyWorker(request);
        int type = request.intParam("type", 1);
        JsonArray list = new JsonArray();
        List<JsonObject> bills = bills(user);
        for (int i = bills.size() - 1; i >= 0; i--) {
            if (type == 1 || bills.get(i).get("type").getAsInt() == type - 1) list.add(bills.get(i));
        }
        return BackendServer.page(list, request);
    }

    /** capital/withdraw: a withdrawal of money, more than 0 and at most the balance. */
    private Object withdraw(BackendServer.Request request) {
        JsonObject user = anyWorker(request);
        double money;
        try {
            money = Double.parseDouble(request.required("money"));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError("提现金额格式不正确");
        }
        if (money <= 0 || money > balance(user) + 1e-9) throw new BackendServer.ApiError("提现金额超出可提现余额");
        JsonArray withdrawals = server.table("withdrawals");
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("id", String.valueOf(BackendServer.nextId(withdrawals, "id")));
        withdrawal.addProperty("user_id", text(user, "identifier"));
        withdrawal.addProperty("money", round(money));
        withdrawal.addProperty("create_at", now());
        withdrawals.add(withdrawal);
        return null;
    }

    // ---------------------------------------------------------------- plans

    /** Gives seeded plans with days_from_today their date. */
    private void datePlans() {
        for (JsonElement e : server.table("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!plan.has("arrange_date") && plan.has("days_from_today")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, plan.get("days_from_today").getAsInt());
                plan.addProperty("arrange_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
            }
        }
    }

    /** The user's plans of a kind (1 transport, 2 delivery, 3 tally) and period (type: 1 morning, 2 afternoon) whose date starts so. */
    private List<JsonObject> plans(JsonObject user, int kind, int period, String datePrefix) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.table("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (text(plan, "user_id").equals(text(user, "identifier")) && plan.get("kind").getAsInt() == kind
                    && plan.get("type").getAsInt() == period && text(plan, "arrange_date").startsWith(datePrefix)) {
                result.add(plan);
            }
        }
        result.sort((a, b) -> text(a, "arrange_date").compareTo(text(b, "arrange_date")));
        return result;
    }

    /**
     * showInfoByMonth: every day of the month (arrange_month, yyyy-MM) with its status for the
     * period (1 when the worker has plans then, 0 when not), as PlansDateEntity.
     */
    private Object plansByMonth(BackendServer.Request request) {
        JsonObject user = server.currentUser(request);
        String month = request.required("arrange_month");
        if (!month.matches("\\d{4}-(0[1-9]|1[0-2])")) throw new BackendServer.ApiError("月份格式不正确");
        JsonArray list = new JsonArray();
        for (int date = 1; date <= YearMonth.parse(month).lengthOfMonth(); date++) {
            JsonObject day = new JsonObject();
            day.addProperty("arrange_date", String.format(Locale.US, "%s-%02d", month, date));
            day.addProperty("status", plans(user, request.intParam("kind", 0), request.intParam("type", 1),
                    text(day, "arrange_date")).isEmpty() ? 0 : 1);
            list.add(day);
        }
        return list;
    }

    /** *DetailByDate: the worker's plans of the day (arrange_date), as PlansListEntity. */
    private Object plansByDate(BackendServer.Request request, int kind) {
        JsonObject user = worker(request, kind + 2);
        String date = request.required("arrange_date");
        JsonArray list = new JsonArray();
        for (JsonObject plan : plans(user, kind, request.intParam("type", 1), date)) {
            JsonObject item = new JsonObject();
            item.addProperty("station_id", text(plan, "station_id"));
            item.addProperty("station_name", name("stations", text(plan, "station_id"), "station_name"));
            item.addProperty("house_id", text(plan, "house_id"));
            item.addProperty("house_name", name("houses", text(plan, "house_id"), "house_name")
                    + (plan.has("storey") ? " " + text(plan, "storey") + "层" : ""));
            item.addProperty("storey", text(plan, "storey"));
            list.add(item);
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    /** The texts of an array field (empty when absent). */
    private static List<String> ids(JsonObject row, String key) {
        List<String> ids = new ArrayList<>();
        JsonElement value = row.get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement id : value.getAsJsonArray()) ids.add(id.getAsString());
        }
        return ids;
    }

    /** The name field of the row with this id in a table, "" when there is none. */
    private String name(String table, String id, String field) {
        JsonObject row = BackendServer.find(server.table(table), "id", id);
        return row == null ? "" : text(row, field);
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }
}
