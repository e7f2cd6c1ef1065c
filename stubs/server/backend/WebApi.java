/*
 * Back-end replacement, messages and web-apps part: the to-do count and the mobile-office to-do
 * pages (known by the ticket), an employee's to-do items (by empNo), the news subscriptions, the
 * warehouse rights check (ROP), and a small plain page for each web path the app opens: it shows what
 * it was asked (its query) and offers the AppObj bridge calls of its flow.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class WebApi {

    static final String AUDITOR = "<p>审批人：<span id=\"auditor\"></span></p><script>function setAuditor(a,n)"
            + "{document.getElementById('auditor').textContent=n+'('+a+')';}</script>";

    static void register(Backend b) {
        b.conf.put("MOBILE_OFFICE_MSG_COUNT_URL", "/mobileoffice/msgCount.do");
        b.conf.put("MOBILE_OFFICE_TASK_LIST", "/mobileoffice/taskList.html?empCode={empCode}&ticket={ticket}&appflag=true");
        b.conf.put("MOBILE_OFFICE_TASK_PROCESSED_LIST", "/mobileoffice/msgProcessed.html?empCode={empCode}&ticket={ticket}&appflag=true");
        b.conf.put("WEIGHT_HOST", "/weight");

        b.route("/mobileoffice/msgCount.do", req -> {
            String empNo = ticketOwner(b, req.headers.get("ticket"));
            if (empNo == null || !empNo.equals(req.body.getString("empNo"))) {
                return fail("登录已失效！");
            }
            return obj("success", true, "sum", todos(b, empNo, "todo").size());
        });
        b.route("/mobileoffice/taskList.html", req -> todoPage(b, req, "待处理工作", "todo"));
        b.route("/mobileoffice/msgProcessed.html", req -> todoPage(b, req, "已处理工作", "done"));

        b.route("/public/subscribe/taskToDoCount.do", req -> {
            String empNo = req.body.getString("empNo");
            if (b.employee(empNo) == null) {
                return fail("用户不存在！");
            }
            JSONArray todo = todos(b, empNo, "todo");
            return ok(obj("count", todo.size(), "todos", todo));
        });
        b.route("/public/subscribe/querySubscribe.do", req -> {
            JSONArray mine = b.db.getJSONObject("newsSubscriptions").getJSONArray(req.body.getString("empNo"));
            JSONArray my = new JSONArray();
            JSONArray more = new JSONArray();
            for (Object o : b.table("newsChannels")) {
                JSONObject c = (JSONObject) ((JSONObject) o).clone();
                int seq = mine == null ? -1 : mine.indexOf(c.getString("id"));
                c.put("subscribeSeq", seq + 1);
                (seq < 0 ? more : my).add(c);
            }
            my.sort((x, y) -> ((JSONObject) x).getIntValue("subscribeSeq") - ((JSONObject) y).getIntValue("subscribeSeq"));
            return ok(obj("myChannel", my, "moreChannel", more));
        });
        b.route("/public/subscribe/manageSubscribe.do", req -> {
            String empNo = req.body.getString("empNo");
            if (b.employee(empNo) == null) {
                return fail("用户不存在！");
            }
            JSONArray ids = new JSONArray();
            for (Object o : req.body.getJSONArray("myChannel")) {
                String id = ((JSONObject) o).getString("id");
                if (b.find("newsChannels", "id", id) != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
            b.db.getJSONObject("newsSubscriptions").put(empNo, ids);
            return ok(obj("flag", "Y"));
        });

        b.rop("vrop.wh.001", p -> {
            JSONArray rights = b.db.getJSONObject("warehouseRights").getJSONArray(p.getString("accountCode"));
            JSONObject data = new JSONObject(true);
            for (String flag : new String[]{"warePointReset", "wareReport", "wareSalesOut", "wareBackFactory", "wareOutMakeUp"}) {
                data.put(flag, rights != null && rights.contains(flag));
            }
            return obj("data", data);
        });

        pages(b, "我的审批", AUDITOR, "/pages/oa/oaMMyAuditList.html", "AppObj.selectEmp()", "AppObj.backHome()");
        pages(b, "审批表单", AUDITOR, "/pages/oa/oaMAuditFormList.html", "AppObj.selectEmp()", "AppObj.backHome()");
        pages(b, "我的表单", "", "/pages/oa/oaMMyFormList.html");
        pages(b, "扫描产品", "", "/pages/other/shanxi/public/scanProduct.html", "AppObj.scanSxTwoCode()", "AppObj.backHome()");
        pages(b, "配货单", "", "/pages/other/shanxi/public/orderInfo.html", "AppObj.backHome()");
        pages(b, "管理报表", "", "/pages/other/maolian/public/report.html", "AppObj.backHome()");
        for (String p : new String[]{"wh12WareOut", "wh13WareExchange", "wh18WareBackToFactory"}) {
            pages(b, "仓库作业", "", "/weight/jlwb/warehouse/web/" + p + ".html", "AppObj.scanData('onScan')", "AppObj.backHome()");
        }
        pages(b, "资讯", "", "/pages/oa/public/infomation.html");
        pages(b, "待处理工作", "", "/pages/oa/public/taskToDoList.html");
        b.route("/pages/other/watch/public/watchList.html", req -> {
            String pos = req.query.getOrDefault("positionId", "").replaceAll("\\D", "");
            String[] calls = new String[b.table("watchStreams").size()];
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < calls.length; i++) {
                JSONObject s = b.table("watchStreams").getJSONObject(i);
                calls[i] = "AppObj.playUrl('" + s.getString("url") + "','" + pos + "')";
                names.append("<li>").append(esc(s.getString("name"))).append("</li>");
            }
            return page("监控列表", req, "<ol>" + names + "</ol>", calls);
        });
    }

    private static void pages(Backend b, String title, String html, String path, String... calls) {
        b.route(path, req -> page(title, req, html, calls));
    }

    static String ticketOwner(Backend b, String ticket) {
        JSONObject row = b.find("tickets", "ticket", ticket);
        return row == null ? null : row.getString("empNo");
    }

    static JSONArray todos(Backend b, String empNo, String status) {
        JSONArray out = new JSONArray();
        for (Object o : b.table("oaTodos")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("empNo").equals(empNo) && t.getString("status").equals(status)) {
                out.add(t);
            }
        }
        return out;
    }

    private static String todoPage(Backend b, Backend.Request req, String title, String status) {
        String empNo = ticketOwner(b, req.query.get("ticket"));
        if (empNo == null || !empNo.equals(req.query.get("empCode"))) {
            return page("登录已失效", req, "");
        }
        StringBuilder items = new StringBuilder();
        for (Object o : todos(b, empNo, status)) {
            items.append("<li>").append(esc(((JSONObject) o).getString("title"))).append("</li>");
        }
        return page(title, req, "<ol>" + items + "</ol>");
    }

    /** A plain page: its title, the query it was asked with, some html, and a button per bridge call. */
    static String page(String title, Backend.Request req, String html, String... calls) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h3>").append(esc(title)).append("</h3><ul>");
        for (Map.Entry<String, String> q : req.query.entrySet()) {
            h.append("<li>").append(esc(q.getKey())).append(" = ").append(esc(q.getValue())).append("</li>");
        }
        h.append("</ul>").append(html);
        for (String call : calls) {
            h.append("<p><button onclick=\"").append(call).append("\">").append(esc(call)).append("</button></p>");
        }
        return h.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
