/*
 * Back-end replacement, plans (日程): save, load, delete one plan, the plans of a person on a day
 * (repeats expanded; others see only open plans), and the company's users to pick a person from.
 * Plans live in the "plans" table with the field names the app loads (title, start, end, ...).
 */
package backend;

import static backend.Backend.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

class PlanApi {

    static void register(Backend b) {
        b.conf.put("LIFE_PLAN_SAVE_URL", "/public/plan/save.do");
        b.conf.put("LIFE_PLAN_QUERY_ONE_URL", "/public/plan/queryOne.do");
        b.conf.put("LIFE_PLAN_DELETE_URL", "/public/plan/delete.do");
        b.conf.put("LIFE_PLAN_QUERY_URL", "/public/plan/query.do");

        b.route("/public/plan/save.do", req -> {
            JSONObject plan = new JSONObject(true);
            plan.putAll(req.body);
            String uuid = plan.getString("uuid");
            boolean isNew = uuid == null || uuid.isEmpty();
            if (!isNew && !b.table("plans").remove(b.find("plans", "uuid", uuid))) {
                return reply("日程不存在", null);
            }
            plan.put("uuid", isNew ? Backend.newId() : uuid);
            plan.put("title", plan.remove("jobs"));
            plan.put("start", plan.remove("startdate"));
            plan.put("end", plan.remove("enddate"));
            plan.put("opentype", plan.getIntValue("opentype"));
            b.table("plans").add(plan);
            return reply("保存成功", obj("plan", plan));
        });
        b.route("/public/plan/queryOne.do", req -> {
            JSONObject plan = b.find("plans", "uuid", req.body.getString("uuid"));
            return plan == null ? reply("日程不存在", null) : reply("查询成功", obj("plan", plan));
        });
        b.route("/public/plan/delete.do", req ->
                b.table("plans").remove(b.find("plans", "uuid", req.body.getString("uuid"))) ? reply("删除成功", obj()) : reply("日程不存在", null));
        b.route("/public/plan/query.do", req -> {
            String empNo = req.body.getString("empNo");
            boolean own = empNo.equals(req.body.getString("viewer"));
            LocalDate day = LocalDate.parse(req.body.getString("date"));
            JSONArray list = new JSONArray();
            for (Object o : b.table("plans")) {
                JSONObject p = (JSONObject) o;
                if (empNo.equals(p.getString("empNo")) && (own || p.getIntValue("opentype") == 1) && occurs(p, day)) {
                    list.add(obj("uuid", p.getString("uuid"), "title", p.getString("title"), "start", p.getString("start"), "end", p.getString("end")));
                }
            }
            list.sort((x, y) -> ((JSONObject) x).getString("start").substring(11).compareTo(((JSONObject) y).getString("start").substring(11)));
            return Backend.ok(obj("list", list));
        });

        b.route("/public/AppUserLogin/queryUsers.do", req -> {
            String key = req.body.getString("options") == null ? "" : req.body.getString("options");
            JSONArray list = new JSONArray();
            for (JSONObject emp : ContactsApi.active(b)) {
                if (emp.getString("compId").equals(req.body.getString("compId"))
                        && (emp.getString("name").contains(key) || emp.getString("empNo").contains(key))) {
                    list.add(obj("userNo", emp.getString("empNo"), "nikName", emp.getString("name")));
                }
            }
            return Backend.ok(obj("list", ContactsApi.page(list, req.body.getIntValue("curPage") - 1, TaskApi.PAGE)));
        });
    }

    /** The plan calls read only the message: it holds "成功" when the call succeeded. */
    static JSONObject reply(String message, JSONObject values) {
        return obj("success", values != null, "message", message, "values", values);
    }

    /** True when the plan takes place on day: within start..end, or on one of its repeats. */
    static boolean occurs(JSONObject p, LocalDate day) {
        LocalDate start = LocalDate.parse(p.getString("start").substring(0, 10));
        if (day.isBefore(start)) {
            return false;
        }
        if (!"1".equals(p.getString("repeated"))) {
            return !day.isAfter(LocalDate.parse(p.getString("end").substring(0, 10)));
        }
        int times = 0;
        boolean on = false;
        for (LocalDate d = start; !d.isAfter(day); d = d.plusDays(1)) {
            on = repeatsOn(p, start, d);
            times += on ? 1 : 0;
        }
        int endType = p.getIntValue("repeatedendtype");
        return on && (endType != 1 || times <= p.getIntValue("repeatedendtimes"))
                && (endType != 2 || !day.isAfter(LocalDate.parse(p.getString("repeatedenddate").substring(0, 10))));
    }

    /** repeatedtype 0 every rate days, 1 on the chosen weekdays every rate weeks, 2 monthly, 3 yearly. */
    static boolean repeatsOn(JSONObject p, LocalDate start, LocalDate d) {
        int rate = Math.max(p.getIntValue("repeatedrate"), 1);
        switch (p.getIntValue("repeatedtype")) {
            case 0:
                return ChronoUnit.DAYS.between(start, d) % rate == 0;
            case 1:
                String week = p.getString("repeatedweek" + d.getDayOfWeek().getValue());
                return week != null && !"0".equals(week)
                        && ChronoUnit.WEEKS.between(start.with(DayOfWeek.MONDAY), d.with(DayOfWeek.MONDAY)) % rate == 0;
            case 2:
                return d.getDayOfMonth() == start.getDayOfMonth() && ChronoUnit.MONTHS.between(start, d) % rate == 0;
            default:
                return d.getMonth() == start.getMonth() && d.getDayOfMonth() == start.getDayOfMonth() && ChronoUnit.YEARS.between(start, d) % rate == 0;
        }
    }
}
