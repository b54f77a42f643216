// Part of the stand-in for the app's backend (StubServer): repair, insurance and valuation calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.User;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.s;

/** The look-ups of the app: repair records (paid per query), insurance policies and car valuation. */
class Queries {
    /**
     * Accepts 17 upper-case letters or digits, leaving out I, O and Q; callers upper-case the
     * input first, so a lower-case VIN still matches.
     */
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    /**
     * Only these keys are copied into history rows, so the photo, brandId and failure texts of an
     * order stay out of the list.
     */
    private static final String[] ORDER_FIELDS = {"orderNo", "status", "money", "cjdId", "brandName", "vin", "mark", "queryTime", "queryMark"};
    private final StubServer s;
    private final JsonObject seed, che300;
    /**
     * Filled by query on each successful run under a new cjdId; the value is the user's own order
     * map, so later changes to the order show through here too.
     */
    private final Map<String, Map<String, Object>> reports = new HashMap<>();      // cjdId -> order
    /**
     * Keeps the full search answer for each queryId so that /insurance/detail can return it again.
     * Deleting a history row does not remove its entry here.
     */
    private final Map<String, Map<String, Object>> policyAnswers = new HashMap<>(); // queryId -> search data

    /**
     * All routes are registered on s while the object is built; seed and its "che300" object are
     * read once here and shared by every handler.
     */
    Queries(StubServer s) {
        this.s = s;
        seed = s.seed;
        che300 = seed.getAsJsonObject("che300");
        repair();
        insurance();
        valuation();
    }

    // ---- repair records ----

    private void repair() {
        // The list is sorted by each brand's letter field.
        s.on("/carBrand/listForMaint", r -> {
            s.user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("brands")) list.add(brand(e.getAsJsonObject()));
            list.sort(Comparator.comparing(b -> (String) b.get("letter")));
            return ok("", "data", list);
        });
        s.on("/carSerialGroup/listBrandIdForMaint", r -> {
            s.user(r);
            // An unknown brandId fails with an error instead of giving an empty series list.
            if (find(seed.getAsJsonArray("brands"), "id", r.get("brandId")) == null) throw new Fail("品牌不存在");
            return ok("", "data", where(seed.getAsJsonArray("series"), "brandId", r.get("brandId")));
        });
        s.on("/maintenance/getBrandByVin", r -> {
            s.user(r);
            // Upper-casing comes before the pattern check, so "lfv…" and "LFV…" give the same
            // brand.
            String vin = r.get("vin").toUpperCase();
            if (!VIN.matcher(vin).matches()) throw new Fail("车架号格式不正确，请输入17位车架号");
            JsonObject brand = brandOfVin(vin);
            if (brand == null) throw new Fail("未能识别该车架号的品牌，请手动选择品牌");
            return ok("", "data", brand(brand));
        });
        s.on("/maintenance/createOrder", r -> {
            User u = s.user(r);
            JsonObject item = seriesOrBrand(r.get("brandId"));
            // The licence photo is only required when the picked series or brand has
            // isNeedDriveLicense set to "true" in the data file; otherwise a missing photo is
            // accepted.
            byte[] photo = r.files.get("images");
            if (photo == null && "true".equals(s(item, "isNeedDriveLicense"))) throw new Fail("请上传行驶证照片");
            return ok("订单已生成", "data", newOrder(u, item, "", r.get("mark"), photo).get("orderNo"));
        });
        s.on("/maintenance/createOrderWithVin", r -> {
            User u = s.user(r);
            String vin = r.get("vin").toUpperCase();
            // Only an empty VIN is refused here; the 17-character form and the brand match are
            // checked later by query, after payment, where a wrong VIN sets status -1.
            if (vin.isEmpty()) throw new Fail("请输入车架号");
            return ok("订单已生成", "data", newOrder(u, seriesOrBrand(r.get("brandId")), vin, r.get("mark"), r.files.get("images")).get("orderNo"));
        });
        s.on("/maintenance/pay", r -> {
            User u = s.user(r);
            Map<String, Object> order = order(u, r.get("orderNo"));
            // Only an unpaid order (status "0") can be paid, so paying twice is refused.
            if (!"0".equals(order.get("status"))) throw new Fail("该订单已支付");
            BigDecimal price = new BigDecimal((String) order.get("money"));
            // Nothing changes if the balance is short. For example, a balance of 10.00 and a fee
            // of 3.00 leave 7.00; the balance row of type "3" is written before the query runs.
            if (u.balance.compareTo(price) < 0) throw new Fail("余额不足，请先充值");
            u.balance = u.balance.subtract(price);
            s.balanceRow(u, (String) order.get("orderNo"), "3", price, "查询维修记录 " + order.get("brandName"));
            query(u, order);
            return ok("支付成功");
        });
        s.on("/maintenance/history", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.user(r).orders)
                if ((r.get("status").isEmpty() || r.get("status").equals(o.get("status"))) && ((String) o.get("mark")).contains(r.get("mark"))) {
                    Map<String, Object> row = m();
                    for (String f : ORDER_FIELDS) row.put(f, o.get(f));
                    list.add(row);
                }
            return ok("", "data", m("list", list));
        });
        s.on("/maintenance/detail", r -> {
            Map<String, Object> o = order(s.user(r), r.get("orderNo"));
            // Records are only shown for a finished order (status "4"); they are looked up by the
            // order's VIN in the data file's records object.
            JsonArray records = "4".equals(o.get("status")) ? seed.getAsJsonObject("records").getAsJsonArray((String) o.get("vin")) : null;
            // The last record of the VIN is shown as the latest one; each record is [date,
            // mileage, kind, content], and the fields below read those positions 0 to 3.
            JsonArray last = records == null ? null : records.get(records.size() - 1).getAsJsonArray();
            List<Object> images = new ArrayList<>();
            // The one uploaded licence photo is given as both the shown and the original image,
            // served from the upload folder by its stored file name.
            if (o.get("photo") != null) images.add(m("path", s.base() + "/img/upload/" + o.get("photo"), "pathOrig", s.base() + "/img/upload/" + o.get("photo")));
            return ok("", "data", m("invalidReason", text(o.get("invalidReason")), "invalidMark", text(o.get("invalidMark")),
                    "maintenanceNum", String.valueOf(records == null ? 0 : records.size()),
                    "lastInTime", last == null ? "" : last.get(0).getAsString(), "lastMile", last == null ? "" : last.get(1).getAsString(),
                    "serviceMark", last == null ? "" : last.get(2).getAsString() + "：" + last.get(3).getAsString(), "images", images));
        });
        s.on("/maintenance/delete", r -> {
            User u = s.user(r);
            // StubServer.owned picks only orders of this user whose numbers are named, so another
            // user's order number removes nothing and fails below.
            List<Map<String, Object>> gone = StubServer.owned(u.orders, "orderNo", r.get("orderNos"));
            if (gone.isEmpty()) throw new Fail("未找到要删除的订单");
            u.orders.removeAll(gone);
            return ok("删除成功");
        });
        s.on("/maintenance/getCjdReport", r -> {
            Map<String, Object> o = reports.get(r.get("cjdId"));
            // A report id is only answered for the user who owns the order; the link returned
            // points at /page/report below.
            if (o == null || !s.user(r).orders.contains(o)) throw new Fail("报告不存在");
            return ok("", "data", s.base() + "/page/report/" + r.get("cjdId"));
        });
        s.on("/page/report", r -> {
            // This page calls no s.user, so it is found by the id in the path alone; an unknown id
            // gives null instead of a page.
            Map<String, Object> o = reports.get(r.tail);
            return o == null ? null : report((String) o.get("vin"), (String) o.get("brandName"));
        });
        s.on("/page/sample", r -> {
            String vin = s(seed, "sampleVin");
            return report(vin, s(brandOfVin(vin), "name"));
        });
    }

    /** A brand as the brand lists show it: its VIN-query fee, and the record kinds any of its series offers. */
    private Map<String, Object> brand(JsonObject b) {
        // Brand lists always report isNeedDriveLicense as "false", whatever the data file says for
        // the brand.
        Map<String, Object> m = m("id", s(b, "id"), "name", s(b, "name"), "letter", s(b, "letter"),
                "serviceMoney", s(b, "serviceMoney"), "isNeedDriveLicense", "false");
        for (String flag : new String[]{"isSupportBaoxiu", "isSupportBaoyang", "isSupportShigu", "isSupportCjd"}) {
            boolean any = false;
            // Each support flag is true when at least one of the brand's series has it set to
            // "true". A brand with series flags true and false gets "true"; a brand with no series
            // gets "false" for all four.
            for (JsonObject x : where(seed.getAsJsonArray("series"), "brandId", s(b, "id"))) any |= "true".equals(s(x, flag));
            m.put(flag, String.valueOf(any));
        }
        return m;
    }

    /** The brand whose maker code (WMI, the VIN's first 3 characters) the data file knows, or null. */
    private JsonObject brandOfVin(String vin) {
        JsonObject wmi = seed.getAsJsonObject("wmi");
        // A VIN shorter than 3 characters looks up the empty code. Both an unknown code and a code
        // pointing at a missing brand give null.
        String code = vin.length() < 3 ? "" : vin.substring(0, 3);
        return wmi.has(code) ? find(seed.getAsJsonArray("brands"), "id", wmi.get(code).getAsString()) : null;
    }

    /** An order may name a series (picked) or a brand (found by VIN). */
    private JsonObject seriesOrBrand(String id) {
        // Series are searched first, so an id used by both a series and a brand resolves to the
        // series.
        JsonObject item = find(seed.getAsJsonArray("series"), "id", id);
        if (item == null) item = find(seed.getAsJsonArray("brands"), "id", id);
        if (item == null) throw new Fail("请选择品牌");
        return item;
    }

    private Map<String, Object> newOrder(User u, JsonObject item, String vin, String mark, byte[] photo) {
        // A series item names its brand by brandId; a brand item has no brandId and is used as its
        // own brand.
        JsonObject brand = item.has("brandId") ? find(seed.getAsJsonArray("brands"), "id", s(item, "brandId")) : item;
        String orderNo = s.orderNo("JM");
        // The fee comes from the picked item's serviceMoney. brandName is the brand name alone for
        // a brand, or "brand series" joined by a space for a series.
        Map<String, Object> o = m("orderNo", orderNo, "status", "0", "money", s(item, "serviceMoney"),
                "brandName", brand == item ? s(item, "name") : s(brand, "name") + " " + s(item, "name"), "vin", vin, "mark", mark,
                "queryTime", StubServer.now(), "queryMark", "", "brandId", s(brand, "id"));
        if (photo != null) {
            // The photo is stored in the shared uploads under "<orderNo>.jpg", which both detail
            // and query read back by that name.
            s.uploads.put(orderNo + ".jpg", photo);
            o.put("photo", orderNo + ".jpg");
        }
        // New orders go to the front of the list, so history lists the newest first.
        u.orders.add(0, o);
        return o;
    }

    private Map<String, Object> order(User u, String orderNo) {
        // Only the user's own orders are searched, and the first match is used.
        List<Map<String, Object>> found = StubServer.owned(u.orders, "orderNo", orderNo);
        if (found.isEmpty()) throw new Fail("订单不存在");
        return found.get(0);
    }

    /**
     * Runs a paid order's query. A photo order waits (status 1) for the licence to be read (see
     * StubServer.finishPhotoQuery) unless the file is no JPEG; a VIN of a wrong form or of another
     * brand fails (-1); records of the VIN give 4, none give 5, each with a report id. Leaves a
     * message, or updates the order's own one (unread again).
     */
    void query(User u, Map<String, Object> o) {
        String vin = (String) o.get("vin");
        byte[] photo = o.get("photo") == null ? null : s.uploads.get(o.get("photo"));
        JsonObject brand = brandOfVin(vin);
        JsonArray records = seed.getAsJsonObject("records").getAsJsonArray(vin);
        // A JPEG file starts with the bytes FF D8, so an order without a VIN whose photo is
        // missing, shorter than 2 bytes or of another type fails at once instead of waiting.
        if (vin.isEmpty() && (photo == null || photo.length < 2 || (photo[0] & 0xff) != 0xFF || (photo[1] & 0xff) != 0xD8)) {
            fail(o, "行驶证照片无法识别", "请上传清晰的行驶证照片后重新提交");
        } else if (vin.isEmpty()) {
            o.put("status", "1");
            o.put("queryMark", "行驶证照片已提交，正在识别车架号");
        } else if (!VIN.matcher(vin).matches()) {
            fail(o, "车架号格式不正确", "请核对17位车架号后重新提交");
        } else if (brand != null && !s(brand, "id").equals(o.get("brandId"))) {
            fail(o, "车架号与所选品牌不符", "该车架号属于" + s(brand, "name") + "，请重新选择品牌");
        } else {
            // A new report id is made each time this branch runs, and the order is linked to it in
            // reports so getCjdReport and /page/report can find it.
            String cjdId = s.nextId();
            reports.put(cjdId, o);
            // A missing VIN key in records gives null here, which yields status 5 instead of 4.
            o.put("status", records != null ? "4" : "5");
            o.put("cjdId", cjdId);
            o.put("queryMark", records != null ? "共" + records.size() + "条维修保养记录" : "未查询到维修保养记录");
        }
        String status = (String) o.get("status");
        // Status "4" is done, "5" found nothing, "1" is waiting and any other status (here only
        // -1) is a failure.
        String title = status.equals("4") ? "查询完成" : status.equals("5") ? "查询无记录" : status.equals("1") ? "查询中" : "查询失败";
        Map<String, Object> msg = null;
        // The last message already carrying this order's number is reused, so a photo order keeps
        // one message that moves from waiting to its result.
        for (Map<String, Object> old : u.messages) if (o.get("orderNo").equals(old.get("orderNo"))) msg = old;
        if (msg == null) msg = s.message(u, "2", title, "");
        // Removing readTime makes the message unread again each time the query runs.
        msg.remove("readTime");
        msg.putAll(m("title", title, "content", o.get("brandName") + "：" + o.get("queryMark"),
                "orderNo", o.get("orderNo"), "brandName", o.get("brandName"), "orderStatus", status, "cjdId", o.get("cjdId")));
    }

    private static void fail(Map<String, Object> o, String reason, String hint) {
        // queryMark is given the failure reason too, so history shows why the order failed.
        o.putAll(m("status", "-1", "invalidReason", reason, "invalidMark", hint, "queryMark", reason));
    }

    /** The VIN read from the licence photo of a waiting order: the query runs on it. */
    void finishPhotoQuery(User u, String orderNo, String vin) {
        Map<String, Object> o = order(u, orderNo);
        // Only an order waiting on its photo (status "1") can take a VIN here; a second call after
        // the query has run is refused.
        if (!"1".equals(o.get("status"))) throw new Fail("订单不在识别中");
        o.put("vin", vin.toUpperCase());
        // The VIN goes through the same checks as a typed one, so a badly read VIN still ends in
        // status -1.
        query(u, o);
    }

    /**
     * Builds the data file's orders for their users. A paid one writes its balance row and runs
     * the query, but its fee is not subtracted from the user's balance.
     */
    void seedOrders() {
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject x = e.getAsJsonObject();
            User u = s.userOf(s(x, "phone"));
            Map<String, Object> o = newOrder(u, seriesOrBrand(s(x, "brandId")), s(x, "vin"), s(x, "mark"), null);
            if (x.get("pay").getAsBoolean()) {
                s.balanceRow(u, (String) o.get("orderNo"), "3", new BigDecimal((String) o.get("money")), "查询维修记录 " + o.get("brandName"));
                query(u, o);
            }
        }
    }

    private StubServer.Page report(String vin, String brandName) {
        // Both VIN and brand name are escaped before being put into the HTML, as are the table
        // cells below.
        StringBuilder b = new StringBuilder("<p>车架号：" + StubServer.esc(vin) + "</p><p>品牌：" + StubServer.esc(brandName) + "</p>");
        JsonArray records = seed.getAsJsonObject("records").getAsJsonArray(vin);
        // A VIN with no records gets a page saying so instead of an empty table.
        if (records == null) return StubServer.html("车辆维修保养报告", b.append("<p>未查询到该车架号的维修保养记录</p>").toString());
        b.append("<table border=\"1\" cellspacing=\"0\"><tr><th>日期</th><th>里程(公里)</th><th>类型</th><th>内容</th></tr>");
        for (JsonElement e : records) {
            b.append("<tr>");
            for (JsonElement cell : e.getAsJsonArray()) b.append("<td>").append(StubServer.esc(cell.getAsString())).append("</td>");
            b.append("</tr>");
        }
        return StubServer.html("车辆维修保养报告", b.append("</table><p>共").append(records.size()).append("条记录</p>").toString());
    }

    // ---- insurance ----

    private void insurance() {
        s.on("/company/listAll", r -> { s.user(r); return ok("", "data", seed.getAsJsonArray("insurers")); });
        s.on("/insurance/search", r -> {
            User u = s.user(r);
            JsonObject company = find(seed.getAsJsonArray("insurers"), "id", r.get("companyId"));
            if (company == null) throw new Fail("请选择保险公司");
            if (r.get("policyNo").isEmpty()) throw new Fail("请输入保单号");
            if (r.get("identification").isEmpty()) throw new Fail("请输入证件号码");
            JsonObject policy = null;
            for (JsonObject p : where(seed.getAsJsonArray("policies"), "companyId", r.get("companyId")))
                if (s(p, "policyNo").equalsIgnoreCase(r.get("policyNo"))) policy = p;
            if (policy == null) throw new Fail("未找到该保单，请核对保险公司和保单号");
            // The ID number is also compared without regard to case, so a letter in it may be
            // typed in either case.
            if (!s(policy, "identification").equalsIgnoreCase(r.get("identification"))) throw new Fail("证件号码与保单不符");
            String id = s.nextId();
            // The whole answer is built once at search time and kept in policyAnswers under a new
            // id; detail returns this stored copy.
            Map<String, Object> data = m("queryId", id, "carNo", s(policy, "carNo"), "insuranceId", s(policy, "policyNo"),
                    "queryMark", r.get("mark"), "baseInfo", items(policy.getAsJsonArray("baseInfo")),
                    "insuranceMoney", items(policy.getAsJsonArray("insuranceMoney")), "insuranceItems", groups(policy.getAsJsonArray("items")),
                    "insuranceModifys", groups(policy.getAsJsonArray("modifys")), "accidents", groups(policy.getAsJsonArray("accidents")));
            policyAnswers.put(id, data);
            // The history row counts the policy's accidents and goes to the front of the list.
            u.insurance.add(0, m("id", id, "companyName", s(company, "fullName"), "accidentNum", String.valueOf(policy.getAsJsonArray("accidents").size()),
                    "createTime", StubServer.now(), "identification", s(policy, "identification"), "carNo", s(policy, "carNo"), "mark", r.get("mark")));
            return ok("查询成功", "data", data);
        });
        s.on("/insurance/detail", r -> {
            // queryId is used when given, otherwise id; the record must be in this user's
            // insurance history.
            String id = r.get("queryId").isEmpty() ? r.get("id") : r.get("queryId");
            if (StubServer.owned(s.user(r).insurance, "id", id).isEmpty()) throw new Fail("记录不存在");
            return ok("", "data", policyAnswers.get(id));
        });
        // History rows whose mark contains the given text are paged by StubServer.page on pageNo.
        s.on("/insurance/history", r -> ok("", "data", m("list", StubServer.page(containing(s.user(r).insurance, "mark", r.get("mark")), r.get("pageNo")))));
        s.on("/insurance/delete", r -> delete(s.user(r).insurance, r.get("ids")));
    }

    /** [[key, value, [[subKey, subValue]...]?]...] of the data file as {showKey, showValue, subList}. */
    private static List<Object> items(JsonArray pairs) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : pairs) {
            JsonArray a = e.getAsJsonArray();
            list.add(m("showKey", a.get(0).getAsString(), "showValue", a.size() > 1 ? a.get(1).getAsString() : null,
                    "subList", a.size() > 2 ? items(a.get(2).getAsJsonArray()) : null));
        }
        return list;
    }

    /**
     * Each group is an array of items, so the result is a list of item lists, one per group.
     */
    private static List<Object> groups(JsonArray groups) {
        List<Object> list = new ArrayList<>();
        for (JsonElement g : groups) list.add(items(g.getAsJsonArray()));
        return list;
    }

    // ---- valuation ----

    private void valuation() {
        s.on("/che300/getProvs", r -> { s.user(r); return ok("", "data", seed.getAsJsonArray("provinces")); });
        s.on("/che300/getCities", r -> {
            s.user(r);
            if (find(seed.getAsJsonArray("provinces"), "id", r.get("provId")) == null) throw new Fail("省份不存在");
            return ok("", "data", where(seed.getAsJsonArray("cities"), "provId", r.get("provId")));
        });
        s.on("/carBrand/listForChe300", r -> { s.user(r); return ok("", "data", che300.getAsJsonArray("brands")); });
        s.on("/carSerial/listByBrandIdForChe300", r -> { s.user(r); return ok("", "data", where(che300.getAsJsonArray("serials"), "brandId", r.get("brandId"))); });
        s.on("/carModel/listBySerialForChe300", r -> { s.user(r); return ok("", "data", where(che300.getAsJsonArray("models"), "serialId", r.get("serialId"))); });
        s.on("/valuation/search", r -> {
            User u = s.user(r);
            JsonObject model = find(che300.getAsJsonArray("models"), "id", r.get("modelId"));
            if (model == null) throw new Fail("请选择车型");
            JsonObject city = find(seed.getAsJsonArray("cities"), "id", r.get("zone"));
            if (city == null) throw new Fail("请选择城市");
            // Accepts "year-month" or "year-month-day" and ignores the day. Text that does not
            // match leaves month 0 and fails as no registration date picked.
            Matcher d = Pattern.compile("(\\d{4})-(\\d{1,2})(-\\d{1,2})?").matcher(r.get("regDate"));
            int year = d.matches() ? Integer.parseInt(d.group(1)) : 0, month = d.matches() ? Integer.parseInt(d.group(2)) : 0;
            if (month < 1 || month > 12) throw new Fail("请选择上牌时间");
            LocalDate today = LocalDate.now();
            // Age in whole months from the registration month to the current month; a registration
            // 14 months ago gives 14, and value later takes 14 / 12 ≈ 1.17 years.
            int months = (today.getYear() - year) * 12 + today.getMonthValue() - month;
            if (months < 0) throw new Fail("上牌时间不能晚于当前月份");
            // The registration year may not come before the model's year field.
            if (year < Integer.parseInt(s(model, "year"))) throw new Fail("上牌时间不能早于车型年款");
            BigDecimal mile;
            try { mile = new BigDecimal(r.get("mile")); } catch (NumberFormatException e) { throw new Fail("请输入行驶里程"); }
            // Mileage is in units of 10 000 km, so 0 up to under 100 is accepted, which is under
            // one million km.
            if (mile.signum() < 0 || mile.compareTo(BigDecimal.valueOf(100)) >= 0) throw new Fail("行驶里程应小于100万公里");
            double newPrice = Double.parseDouble(s(model, "price")), fair = value(newPrice, months / 12.0, mile.doubleValue());
            Map<String, Object> row = m("id", s.nextId(), "createTime", StubServer.now(), "title", s(model, "name"), "cityName", s(city, "name"),
                    "mileage", mile.stripTrailingZeros().toPlainString(), "regDate", String.format("%d-%02d", year, month),
                    "dealerBuyPrice", wan(fair * 0.92), "goodPrice", wan(fair), "dealerPrice", wan(fair * 1.08), "price", wan(newPrice));
            u.valuations.add(0, row);
            return ok("估价成功", "data", row);
        });
        s.on("/valuation/history", r -> ok("", "data", m("list", StubServer.page(containing(s.user(r).valuations, "title", r.get("modelName")), r.get("pageNo")))));
        s.on("/valuation/delete", r -> delete(s.user(r).valuations, r.get("ids")));
    }

    /**
     * Private-sale value in 10 000 yuan. A car keeps 90% of its new price when registered (tax and
     * plates are lost) and loses 12% of its value each year of age (pro rata by month). Every
     * 10 000 km driven beyond 2 a year costs 2% more, at most 40%. It never falls under 5% of new.
     */
    static double value(double newPrice, double years, double mile) {
        // Example: a new price of 20 at 2 years and 6 (×10 000 km) gives byAge 0.9 × 0.88² =
        // 0.69696.
        double byAge = 0.9 * Math.pow(0.88, years);
        // Mileage up to 2 per year costs nothing and low mileage adds nothing. In the example, 6 −
        // 4 = 2 extra gives 0.96, and the value is 20 × 0.69696 × 0.96 ≈ 13.38, well above the
        // floor of 1.
        double byMile = Math.max(0.6, 1 - 0.02 * Math.max(0, mile - 2 * years));
        return Math.max(newPrice * 0.05, newPrice * byAge * byMile);
    }

    private static String wan(double v) { return StubServer.money(BigDecimal.valueOf(v)); }

    // ---- helpers ----

    private static Map<String, Object> delete(List<Map<String, Object>> rows, String ids) {
        // Only this user's rows whose ids are named are taken; if none match, nothing is removed
        // and the call fails.
        List<Map<String, Object>> gone = StubServer.owned(rows, "id", ids);
        if (gone.isEmpty()) throw new Fail("未找到要删除的记录");
        rows.removeAll(gone);
        return ok("删除成功");
    }

    private static List<Map<String, Object>> containing(List<Map<String, Object>> rows, String key, String text) {
        List<Map<String, Object>> found = new ArrayList<>();
        // String.valueOf turns a missing field into the text "null". An empty search text matches
        // every row.
        for (Map<String, Object> row : rows) if (String.valueOf(row.get(key)).contains(text)) found.add(row);
        return found;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        List<JsonObject> found = where(array, key, value);
        // Returns the first match in array order, or null when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    static List<JsonObject> where(JsonArray array, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        // Matches by exact string equality of the field, keeping the order of the data file.
        for (JsonElement e : array) if (value.equals(s(e.getAsJsonObject(), key))) found.add(e.getAsJsonObject());
        return found;
    }

    /**
     * A missing failure text is shown as an empty string instead of null.
     */
    private static String text(Object o) { return o == null ? "" : (String) o; }
}
