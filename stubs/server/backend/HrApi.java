/*
 * Back-end replacement, HR part: the payslip computed from the seed's pay items, leave types and
 * requests, late-note explanations, business trips, overtime, off-time and the hours left for it.
 * Every request is kept as a record whose status is 01 saved, 02 recalled, 03 sent or 05 approved.
 */
package backend;

import static backend.Backend.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class HrApi {

    static void register(Backend b) {
        b.rop("vrop.hr.011", p -> salary(b, p.getString("empno"), String.format("%04d-%02d", p.getIntValue("year"), p.getIntValue("month"))));

        // leave
        b.rop("vrop.hr.012", p -> b.table("leaveTypes"));
        b.rop("vrop.hr.047", p -> {
            JSONObject r = browse(b, "leaves", "empNo", p.getString("empNo"), p);
            if (r == null) {
                return obj("mess", "查无资料！");
            }
            r.put("isIncHol", b.find("leaveTypes", "leaId", r.getString("leaTypeId")).getString("isIncHol"));
            return r;
        });
        b.rop("vrop.hr.013", p -> {
            Date start = at(p.getString("startDate")), end = at(p.getString("endDate"));
            String err = b.find("leaveTypes", "leaId", p.getString("leaveType")) == null ? "请选择假别" : bad(start, end);
            JSONObject r = err == null ? record(b, "leaves", "t00hd033Id", p.getString("t00hd033Id")) : null;
            if (r == null) {
                return obj("mess", err == null ? "单据审核中或不存在，不能修改" : err);
            }
            r.putAll(obj("empNo", p.getString("empno"), "leaTypeId", p.getString("leaveType"), "startDate", text(start),
                    "endDate", text(end), "description", p.getString("remark"), "status", "03"));
            return obj("mess", "送审成功", "t00hd033Id", r.getString("t00hd033Id"));
        });
        b.rop("vrop.hr.014", p -> obj("mess", recall(b, "leaves", "t00hd033Id", p.getString("id")) ? "撤回成功" : "撤回失败，单据不在审核中"));

        // late notes: the list itself is vrop.hr.018 in StartApi, which leaves out explained records
        b.rop("vrop.hr.019", p -> {
            String day = p.getString("norDutyBegin") == null ? "" : p.getString("norDutyBegin").replaceAll("\\D", "");
            for (Object o : b.table("lateRecords")) {
                JSONObject r = (JSONObject) o;
                if (day.length() >= 12 && r.getString("empno").equals(p.getString("empno"))
                        && r.getString("ondutyBegin").replaceAll("\\D", "").startsWith(day) && !"Y".equals(r.getString("explained"))) {
                    r.putAll(obj("explained", "Y", "reasonId", p.getString("PROVE_REA_ID"), "remark", p.getString("remark")));
                    return obj("mess", "", "id", r.getString("id"));
                }
            }
            return obj("mess", "查无待说明的迟到记录");
        });
        b.rop("vrop.hr.020", p -> {
            JSONObject r = b.find("lateRecords", "id", p.getString("id"));
            if (r == null || !r.getString("empno").equals(p.getString("empno")) || !"Y".equals(r.getString("explained"))) {
                return obj("mess", "撤回失败，该记录没有说明");
            }
            r.put("explained", "N");
            return obj("mess", "");
        });

        // business trips
        b.rop("vrop.hr.021", p -> obj("infoList", b.table("tripVehicles"), "placelist", b.table("tripPlaces"),
                "startHm", b.db.getString("workStartHm"), "endHm", b.db.getString("workEndHm")));
        b.rop("vrop.hr.022", p -> saveTrip(b, p, "01", "保存成功"));
        b.rop("vrop.hr.025", p -> saveTrip(b, p, "03", "送出成功"));
        b.rop("vrop.hr.023", p -> obj("mess", recall(b, "trips", "t00hd028id", p.getString("t00hd028id")) ? "撤回成功" : "撤回失败，单据不在审核中"));
        b.rop("vrop.hr.024", p -> {
            JSONObject r = browse(b, "trips", "creatNo", p.getString("empno"), p);
            return r == null ? obj("mess", "查无资料") : r;
        });

        // overtime
        b.rop("vrop.hr.037.query", p -> {
            JSONObject r = browse(b, "overtimes", "currentUserNo", p.getString("empNo"), p);
            if (r == null) {
                return obj("msg", "查无资料。");
            }
            r.put("msg", "查询成功");
            return r;
        });
        b.rop("vrop.hr.037.save", p -> saveOvertime(b, p, "01", "保存成功"));
        b.rop("vrop.hr.037.send", p -> saveOvertime(b, p, "03", "送出成功"));
        b.rop("vrop.hr.037.draw", p -> recall(b, "overtimes", "t00hd037Id", p.getString("t00hd037Id"))
                ? obj("msg", "撤回成功", "flag", "Y") : obj("msg", "撤回失败，单据不在审核中", "flag", "N"));

        // off-time, taken from the hours of approved overtime
        b.rop("vrop.hr.031", p -> obj("leftSavHours", left(b, p.getString("empNo"), null).toPlainString()));
        b.rop("vrop.hr.032", p -> {
            JSONObject r = browse(b, "offtimes", "empNo", p.getString("empNo"), p);
            if (r == null) {
                return obj();
            }
            r.put("leftHours", left(b, p.getString("empNo"), null).toPlainString());
            return obj("queryRecord", r);
        });
        b.rop("vrop.hr.033", p -> {
            Date start = at(p.getString("startDate")), end = at(p.getString("endDate"));
            String err = bad(start, end);
            String id = p.getString("t00hd031Id");
            BigDecimal hours = err == null ? BigDecimal.valueOf(end.getTime() - start.getTime()).divide(BigDecimal.valueOf(3600000), 2, RoundingMode.HALF_UP).stripTrailingZeros() : null;
            BigDecimal left = left(b, p.getString("empNo"), id);
            if (err == null && hours.compareTo(left) > 0) {
                err = "补休时间超过剩余时间" + left.toPlainString() + "小时";
            }
            JSONObject r = err == null ? record(b, "offtimes", "t00hd031Id", id) : null;
            if (r == null) {
                return obj("result", obj("flag", "N", "msg", err == null ? "单据审核中或不存在，不能修改" : err));
            }
            r.putAll(obj("empNo", p.getString("empNo"), "startDate", text(start), "endDate", text(end),
                    "description", p.getString("remark"), "hours", hours.toPlainString()));
            return obj("result", obj("flag", "Y", "msg", "保存成功", "t00hd031Id", r.getString("t00hd031Id")));
        });
        b.rop("vrop.hr.034", p -> {
            JSONObject r = b.find("offtimes", "t00hd031Id", p.getString("t00hd031Id"));
            if (r == null || "03".equals(r.getString("status"))) {
                return obj("result", obj("flag", "N", "msg", r == null ? "请先保存调休申请" : "单据已在审核中"));
            }
            r.put("status", "03");
            return obj("result", obj("flag", "Y", "msg", "送出成功"));
        });
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    /** A time sent in any of the screens' forms (digits yyyyMMddHHmm, other characters ignored), or null. */
    static Date at(String s) {
        String digits = s == null ? "" : s.replaceAll("\\D", "");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
            f.setLenient(false);
            return digits.length() < 12 ? null : f.parse(digits.substring(0, 12));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    static String text(Date d) {
        return new SimpleDateFormat(FORMAT).format(d);
    }

    /** What is wrong with a start and end, or null. */
    static String bad(Date start, Date end) {
        return start == null || end == null ? "请填写正确的起止时间" : end.after(start) ? null : "结束时间须晚于开始时间";
    }

    /**
     * The owner's record by start time: flag 1 the latest, 2 the one before the date given, 3 the one after
     * it (compared to the precision of the date given); a copy, with an empty message, or null.
     */
    static JSONObject browse(Backend b, String table, String ownerField, String owner, JSONObject p) {
        String key = p.getString("startDate") == null ? "" : p.getString("startDate").replaceAll("\\D", "");
        int flag = p.getIntValue("flag");
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : b.table(table)) {
            if (((JSONObject) o).getString(ownerField).equals(owner)) {
                mine.add((JSONObject) o);
            }
        }
        mine.sort((x, y) -> x.getString("startDate").compareTo(y.getString("startDate")));
        JSONObject found = null;
        for (JSONObject r : mine) {
            String start = r.getString("startDate").replaceAll("\\D", "");
            int n = Math.min(key.length(), start.length());
            int c = start.substring(0, n).compareTo(key.substring(0, n));
            if (flag == 1 || flag == 2 && c < 0) {
                found = r;
            } else if (flag == 3 && c > 0) {
                found = r;
                break;
            }
        }
        if (found == null) {
            return null;
        }
        JSONObject copy = new JSONObject(true);
        copy.putAll(found);
        copy.put("mess", "");
        return copy;
    }

    /** A new record (added, status 01) when id is empty; the stored one while it may change; else null. */
    static JSONObject record(Backend b, String table, String idField, String id) {
        if (id == null || id.isEmpty()) {
            JSONObject r = obj(idField, Backend.newId(), "status", "01");
            b.table(table).add(r);
            return r;
        }
        JSONObject r = b.find(table, idField, id);
        return r == null || "03".equals(r.getString("status")) || "05".equals(r.getString("status")) ? null : r;
    }

    /** Takes a sent record back to 02; false when it is not in review. */
    static boolean recall(Backend b, String table, String idField, String id) {
        JSONObject r = b.find(table, idField, id);
        if (r == null || !"03".equals(r.getString("status"))) {
            return false;
        }
        r.put("status", "02");
        return true;
    }

    private static JSONObject saveTrip(Backend b, JSONObject p, String status, String done) {
        Date start = at(p.getString("startDate")), end = at(p.getString("endDate"));
        String err = b.employee(p.getString("empno")) == null ? "申请人工号不存在"
                : b.find("tripPlaces", "placeId", p.getString("place")) == null || b.find("tripVehicles", "tranId", p.getString("vehicle")) == null
                ? "请选择出差地点和交通工具" : bad(start, end);
        JSONObject r = err == null ? record(b, "trips", "t00hd028id", p.getString("t00hd028id")) : null;
        if (r == null) {
            return obj("mess", err == null ? "单据审核中或不存在，不能修改" : err);
        }
        r.putAll(obj("empno", p.getString("empno"), "creatNo", p.getString("creatNo"), "vehicle", p.getString("vehicle"),
                "place", p.getString("place"), "travelReason", p.getString("remark"), "startDate", text(start), "endDate", text(end), "status", status));
        return obj("mess", done, "status", status, "t00hd028id", r.getString("t00hd028id"));
    }

    private static JSONObject saveOvertime(Backend b, JSONObject p, String status, String done) {
        Date start = at(p.getString("startDate")), end = at(p.getString("endDate"));
        String applicant = p.containsKey("empNo") ? p.getString("empNo") : p.getString("currentEmpNo");
        BigDecimal hours;
        try {
            hours = new BigDecimal(p.getString("hours"));
        } catch (RuntimeException e) {
            hours = BigDecimal.ZERO;
        }
        String err = b.employee(applicant) == null ? "申请人工号不存在"
                : b.find("overtimeTypes", "id", p.getString("overTimeTypeId")) == null ? "请选择加班类型"
                : hours.signum() <= 0 ? "加班小时数须大于0" : bad(start, end);
        JSONObject r = err == null ? record(b, "overtimes", "t00hd037Id", p.getString("t00hd037Id")) : null;
        if (r == null) {
            return obj("msg", err == null ? "单据审核中或不存在，不能修改" : err, "flag", "N");
        }
        r.putAll(obj("empNo", applicant, "currentUserNo", p.getString("currentUserNo"), "overTimeTypeId", p.getString("overTimeTypeId"),
                "startDate", text(start), "endDate", text(end), "hours", hours.toPlainString(), "description", p.getString("description"), "status", status));
        return obj("msg", done, "flag", "Y", "t00hd037Id", r.getString("t00hd037Id"));
    }

    /** Hours of approved overtime less the off-time asked for (all but the record left out). */
    static BigDecimal left(Backend b, String empNo, String except) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : b.table("overtimes")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("empNo").equals(empNo) && "05".equals(r.getString("status"))) {
                sum = sum.add(r.getBigDecimal("hours"));
            }
        }
        for (Object o : b.table("offtimes")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("empNo") != null && r.getString("empNo").equals(empNo) && !r.getString("t00hd031Id").equals(except)) {
                sum = sum.subtract(r.getBigDecimal("hours"));
            }
        }
        return sum.stripTrailingZeros();
    }

    /** The month's payslip: standing items (from a month on) and the month's own, summed per kind. */
    static JSONArray salary(Backend b, String empNo, String month) {
        JSONObject slip = new JSONObject(true);
        BigDecimal pay = BigDecimal.ZERO, deduct = BigDecimal.ZERO;
        for (String kind : new String[]{"yingfa_mingxi", "yingkou_mingxi", "qiye_mingxi", "jisuancanshu_mingxi", "zhubukou"}) {
            slip.put(kind, new JSONArray());
        }
        for (Object o : b.table("payItems")) {
            JSONObject item = (JSONObject) o;
            String from = item.getString("from");
            if (!item.getString("empNo").equals(empNo) || !(month.equals(item.getString("month")) || from != null && from.compareTo(month) <= 0)) {
                continue;
            }
            String kind = item.getString("kind");
            BigDecimal amount = item.getBigDecimal("amount");
            String res = amount.stripTrailingZeros().toPlainString();
            JSONArray list = slip.getJSONArray(kind);
            list.add("zhubukou".equals(kind) ? new JSONArray(Arrays.asList(item.getString("name"), res))
                    : obj("pay_tab_name", item.getString("name"), "res", res));
            pay = "yingfa_mingxi".equals(kind) ? pay.add(amount) : pay;
            deduct = "yingkou_mingxi".equals(kind) ? deduct.add(amount) : deduct;
        }
        slip.put("sum_shifa", pay.subtract(deduct).stripTrailingZeros().toPlainString());
        slip.put("sum_yingfa", pay.stripTrailingZeros().toPlainString());
        slip.put("sum_yingkou", deduct.stripTrailingZeros().toPlainString());
        JSONArray out = new JSONArray();
        out.add(slip);
        return out;
    }
}
