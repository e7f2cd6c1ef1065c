/*
 * Back-end replacement, attendance part: clock points and their ranges, the day's schedule, check-in
 * save and query (the field staff's calls and vrop.hr.028/029), and each user's check-in settings.
 * A check-in counts only inside a clock point's range (great-circle distance) or, in Wi-Fi style
 * "02", on a clock point's Wi-Fi; only counted check-ins are stored and listed.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class AttendanceApi {

    static void register(Backend b) {
        // field staff (work numbers over six digits) sign in like the others
        for (Object o : b.table("fieldEmployees")) {
            JSONObject emp = (JSONObject) o;
            b.table("employees").add(emp);
            b.db.getJSONObject("userApps").put(emp.getString("empNo"), emp.getJSONArray("apps"));
        }
        b.route("/public/appClockInfo/queryClockInfo.do", req -> ok(obj("serverTime", now(),
                "data", rows(b, "clockPoints", "compId", req.body.getString("compId")))));
        b.route("/public/appClockInfo/queryCheckInfo.do", req -> {
            for (Object o : rows(b, "checkSchedules", "empNo", req.body.getString("empNo"))) {
                if (((JSONObject) o).getString("compId").equals(req.body.getString("compId"))) {
                    return ok(obj("checkInfo", obj("check", "Y", "checkAttVO", o)));
                }
            }
            return ok(obj("checkInfo", obj("check", "N")));
        });
        b.route("/public/appClockInfo/saveCheckRecord.do", req -> {
            JSONObject r = req.body.getJSONObject("record");
            if (r == null || b.employee(r.getString("checkPersonNo")) == null) {
                return fail("打卡人不存在！");
            }
            JSONObject point = null;
            for (Object o : rows(b, "clockPoints", "compId", r.getString("compId"))) {
                JSONObject p = (JSONObject) o;
                if ("02".equals(r.getString("checkStyle")) ? String.valueOf(r.getString("address")).replace("\"", "").equals(p.getString("wifi"))
                        : inRange(p, r.getString("coordinate"))) {
                    point = p;
                    break;
                }
            }
            return ok(obj("flag", save(b, r.getString("checkPersonNo"), point, r.getString("address"), r.getString("checkStyle"))));
        });
        b.route("/public/appClockInfo/queryCheckRecord.do", req -> {
            JSONArray records = new JSONArray();
            for (Object o : today(b, req.body.getString("empNo"), req.body.getString("date"))) {
                records.add(obj("address", ((JSONObject) o).getString("address"), "factTime", ((JSONObject) o).getString("factTime")));
            }
            return ok(obj("records", records));
        });
        b.route("/public/appClockInfo/checkCustomSet.do", req -> {
            JSONObject set = req.body.getJSONObject("customSet");
            if (set == null || b.employee(set.getString("checkPersonNo")) == null) {
                return fail("打卡人不存在！");
            }
            b.table("checkCustomSets").remove(b.find("checkCustomSets", "checkPersonNo", set.getString("checkPersonNo")));
            b.table("checkCustomSets").add(set);
            return ok(obj());
        });
        b.route("/public/appClockInfo/queryCustomSet.do", req -> {
            JSONObject set = b.find("checkCustomSets", "checkPersonNo", req.body.getString("empNo"));
            return set == null ? fail("未设置") : ok(obj("customSet", set));
        });
        b.rop("vrop.hr.029", p -> {
            JSONObject point = null;
            for (Object o : rows(b, "clockPoints", "clockNo", p.getString("clockNo"))) {
                if (((JSONObject) o).getString("compId").equals(p.getString("compId"))) {
                    point = (JSONObject) o;
                }
            }
            return b.employee(p.getString("empNo")) == null ? "N" : save(b, p.getString("empNo"), point, p.getString("address"), "01");
        });
        b.rop("vrop.hr.028", p -> {
            JSONArray cardData = new JSONArray();
            for (Object o : today(b, p.getString("empNo"), p.getString("date"))) {
                JSONObject r = (JSONObject) o;
                cardData.add(new JSONArray().fluentAdd(r.getString("id")).fluentAdd(r.getString("factTime").substring(11))
                        .fluentAdd(r.getString("clockNo")).fluentAdd(r.getString("address")).fluentAdd(r.getString("pointName")));
            }
            return cardData.isEmpty() ? null : cardData;  // no cardData: the screen shows "查无数据"
        });
    }

    /** Stores a check-in at the clock point it counts for; "Y" when stored, "N" when it counts for none. */
    private static String save(Backend b, String empNo, JSONObject point, String address, String style) {
        if (point == null) {
            return "N";
        }
        b.table("checkRecords").add(obj("id", Backend.newId(), "empNo", empNo, "clockNo", point.getString("clockNo"),
                "pointName", point.getString("name"), "address", address, "checkStyle", style, "factTime", now()));
        return "Y";
    }

    /** The employee's stored check-ins of the day the date ("yyyy-MM-dd...") names, oldest first. */
    private static JSONArray today(Backend b, String empNo, String date) {
        JSONArray out = new JSONArray();
        for (Object o : rows(b, "checkRecords", "empNo", empNo)) {
            if (date != null && date.length() >= 10 && ((JSONObject) o).getString("factTime").startsWith(date.substring(0, 10))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JSONArray rows(Backend b, String table, String field, String value) {
        JSONArray out = new JSONArray();
        for (Object o : b.table(table)) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                out.add(o);
            }
        }
        return out;
    }

    /** True when the coordinate ("lng,lat") lies strictly inside one of the point's ranges (metres). */
    private static boolean inRange(JSONObject point, String coordinate) {
        String[] c = String.valueOf(coordinate).split(",");
        if (c.length != 2) {
            return false;
        }
        double lng = Double.parseDouble(c[0]), lat = Double.parseDouble(c[1]);
        for (Object o : point.getJSONArray("rangeList")) {
            JSONObject r = (JSONObject) o;
            double dLat = Math.toRadians(r.getDoubleValue("latitude") - lat), dLng = Math.toRadians(r.getDoubleValue("longitude") - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(r.getDoubleValue("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
            if (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) < r.getDoubleValue("range")) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
