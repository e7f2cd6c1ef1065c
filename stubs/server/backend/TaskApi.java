/*
 * Back-end replacement, tasks and daily reports: every /public/apptask/*.do call of TaskHttpTools
 * and DailyHttpTools. A task ("tasks" table) holds its members (memberList) and progress reports
 * (relayList); its child tasks are the tasks whose parentId is its uuid. Daily reports live in
 * "dailyReports", one row per member and day.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class TaskApi {

    static final int PAGE = 10;
    static final String P = "/public/apptask/";

    static void register(Backend b) {
        b.route(P + "query.do", req -> {
            JSONObject in = req.body;
            String me = in.getString("empNo"), title = in.getString("title") == null ? "" : in.getString("title");
            JSONArray list = new JSONArray();
            JSONArray tasks = b.table("tasks");
            for (int i = tasks.size() - 1; i >= 0; i--) {
                JSONObject t = tasks.getJSONObject(i);
                if (t.getString("compId").equals(in.getString("compId")) && t.getString("title").contains(title)
                        && inType(t, me, in.getIntValue("pageType"))) {
                    list.add(t);
                }
            }
            int cur = in.getIntValue("curPage");
            return ok(obj("jlPage", obj("curPage", cur, "total", list.size(), "list", ContactsApi.page(list, cur - 1, PAGE))));
        });
        b.route(P + "index.do", req -> {
            JSONObject t = b.find("tasks", "uuid", req.body.getString("uuid"));
            return t == null ? fail("任务不存在！") : reply(b, t, req.body.getString("empNo"));
        });
        b.route(P + "add.do", req -> {
            JSONObject in = req.body;
            String parentId = in.getString("parentId");
            if (parentId != null && b.find("tasks", "uuid", parentId) == null) {
                return fail("上级任务不存在！");
            }
            JSONObject t = obj("uuid", Backend.newId(), "compId", in.getString("compId"), "title", in.getString("title"),
                    "creater", in.getString("creater"), "createrName", in.getString("createrName"),
                    "leader", in.getString("leader"), "leaderName", in.getString("leaderName"),
                    "completeTime", in.getString("completeDate"), "completeRate", "0", "status", "A", "parentId", parentId,
                    "memberList", new JSONArray(), "relayList", new JSONArray());
            b.table("tasks").add(t);
            return reply(b, t, in.getString("creater"));
        });
        b.route(P + "save.do", req -> {
            JSONObject in = req.body, t = b.find("tasks", "uuid", in.getString("uuid"));
            String bad = ownerCheck(t, in.getString("empNo"), "修改");
            if (bad != null) {
                return fail(bad);
            }
            t.put("title", in.getString("title"));
            t.put("leader", in.getString("leader"));
            t.put("leaderName", in.getString("leaderName"));
            t.put("completeTime", in.getString("completeDate"));
            return reply(b, t, in.getString("empNo"));
        });
        b.route(P + "deltask.do", req -> {
            JSONObject t = b.find("tasks", "uuid", req.body.getString("uuid"));
            String bad = ownerCheck(t, req.body.getString("empNo"), "删除");
            if (bad != null) {
                return fail(bad);
            }
            remove(b, t);
            return ok(obj());
        });
        b.route(P + "docontent.do", req -> {
            JSONObject in = req.body, t = b.find("tasks", "uuid", in.getString("taskId"));
            if (t == null || !"A".equals(t.getString("status"))) {
                return fail(t == null ? "任务不存在！" : "任务已结束！");
            }
            String rate = in.getString("completeRate");
            t.getJSONArray("relayList").add(0, obj("uuid", Backend.newId(), "creater", in.getString("empNo"),
                    "createrName", in.getString("empName"), "completeRate", rate, "descript", in.getString("content"),
                    "createrTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    "location", in.getString("location")));
            t.put("completeRate", rate);
            t.put("status", "100".equals(rate) ? "E" : "A");
            return reply(b, t, in.getString("empNo"));
        });
        b.route(P + "docontentSave.do", req -> {
            JSONObject in = req.body, r = relay(b, in.getString("uuid"));
            if (r == null) {
                return fail("工作记录不存在！");
            }
            r.put("descript", in.getString("content"));
            r.put("completeRate", in.getString("completeRate"));
            return ok(obj("relay", r));
        });
        b.route(P + "queryContentById.do", req -> {
            JSONObject r = relay(b, req.body.getString("uuid"));
            return r == null ? fail("工作记录不存在！") : ok(obj("relay", r));
        });
        b.route(P + "addMember.do", req -> {
            JSONObject t = b.find("tasks", "uuid", req.body.getString("taskId"));
            if (t == null) {
                return fail("任务不存在！");
            }
            for (Object o : req.body.getJSONArray("memberList")) {
                JSONObject m = (JSONObject) o;
                if (find(t.getJSONArray("memberList"), "member", m.getString("member")) == null) {
                    t.getJSONArray("memberList").add(obj("uuid", Backend.newId(), "member", m.getString("member"), "memberName", m.getString("memberName")));
                }
            }
            return reply(b, t, null);
        });
        b.route(P + "dodeleteMember.do", req -> {
            JSONObject t = b.find("tasks", "uuid", req.body.getString("taskId"));
            JSONObject m = t == null ? null : find(t.getJSONArray("memberList"), "uuid", req.body.getString("uuid"));
            if (m == null) {
                return fail("参与人不存在！");
            }
            t.getJSONArray("memberList").remove(m);
            return reply(b, t, req.body.getString("empNo"));
        });

        b.route(P + "queryDailyList.do", req -> {
            JSONObject in = req.body;
            String member = in.getString("member");
            JSONObject emp = b.employee(member);
            JSONArray list = new JSONArray();
            LocalDate day = LocalDate.parse(in.getString("rqStart"));
            for (int i = 0; i < in.getIntValue("length"); i++, day = day.minusDays(1)) {
                JSONObject r = daily(b, member, day.toString());
                list.add(r != null ? r : obj("member", member, "memberName", emp == null ? "" : emp.getString("name"), "recordDate", day.toString()));
            }
            return ok(obj("rzlist", list));
        });
        b.route(P + "doSave.do", req -> {
            JSONObject in = req.body, r = daily(b, in.getString("member"), in.getString("recordDate"));
            if (r == null) {
                r = obj("member", in.getString("member"), "memberName", in.getString("memberName"),
                        "compId", in.getString("compId"), "recordDate", in.getString("recordDate"));
                b.table("dailyReports").add(r);
            }
            r.put("descript", in.getString("descript"));
            return ok(obj());
        });
        b.route(P + "queryDailyReport.do", req -> {
            JSONObject in = req.body;
            JSONArray list = new JSONArray();
            for (Object o : b.table("dailyReports")) {
                JSONObject r = (JSONObject) o;
                if (r.getString("compId").equals(in.getString("compId")) && r.getString("recordDate").equals(in.getString("rqStart"))
                        && !r.getString("memberName").equals(in.getString("memberName"))) {
                    list.add(r);
                }
            }
            return ok(obj("rzlist", ContactsApi.page(list, in.getIntValue("curPage") - 1, PAGE)));
        });
    }

    /** pageType 0 我负责的, 1 我安排的, 2 我参与的 (open tasks), 3 已完成, 4 全部 (of tasks the user is in). */
    static boolean inType(JSONObject t, String me, int type) {
        boolean leader = me.equals(t.getString("leader")), creater = me.equals(t.getString("creater")),
                member = find(t.getJSONArray("memberList"), "member", me) != null, open = "A".equals(t.getString("status"));
        return type == 0 ? leader && open : type == 1 ? creater && open : type == 2 ? member && open
                : (leader || creater || member) && (type == 4 || !open);
    }

    /** Why empNo may not change the task (only its creator may), or null. */
    static String ownerCheck(JSONObject t, String empNo, String what) {
        return t == null ? "任务不存在！" : !t.getString("creater").equals(empNo) ? "只有创建人才能" + what + "任务！" : null;
    }

    /** The task as the app reads it: with isCreater for empNo and its child tasks. */
    static JSONObject reply(Backend b, JSONObject t, String empNo) {
        JSONObject task = (JSONObject) t.clone();
        JSONArray subList = new JSONArray();
        for (Object o : b.table("tasks")) {
            if (t.getString("uuid").equals(((JSONObject) o).getString("parentId"))) {
                subList.add(o);
            }
        }
        task.put("subList", subList);
        task.put("isCreater", t.getString("creater").equals(empNo));
        return ok(obj("task", task));
    }

    /** Removes a task and its child tasks. */
    static void remove(Backend b, JSONObject t) {
        b.table("tasks").remove(t);
        for (Object o : b.table("tasks").toArray()) {
            if (t.getString("uuid").equals(((JSONObject) o).getString("parentId"))) {
                remove(b, (JSONObject) o);
            }
        }
    }

    static JSONObject relay(Backend b, String uuid) {
        for (Object o : b.table("tasks")) {
            JSONObject r = find(((JSONObject) o).getJSONArray("relayList"), "uuid", uuid);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    static JSONObject daily(Backend b, String member, String day) {
        for (Object o : b.table("dailyReports")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("member").equals(member) && r.getString("recordDate").equals(day)) {
                return r;
            }
        }
        return null;
    }

    static JSONObject find(JSONArray rows, String field, String value) {
        for (Object o : rows) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
