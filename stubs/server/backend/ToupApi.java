/*
 * Back-end replacement, polls part (投票): the /public/appoatoup/*.do calls of ToupRopManager.
 * Polls live in the "toupPolls" table, each holding its options (tp002listvo), its votes (tp101:
 * touP101Id, touP002Id, userId) and its likes and comments (tp102, zhan 点赞 or 评论); every answer
 * is computed from them.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class ToupApi {

    static final int PAGE = 10;
    static final String OPEN = "投票中", CLOSED = "投票已关闭";

    static void register(Backend b) {
        b.route("/public/appoatoup/query000mytoup.do", req -> list(b, req.body, false));
        b.route("/public/appoatoup/query100mytoup.do", req -> list(b, req.body, true));
        b.route("/public/appoatoup/save001mytoup.do", req -> {
            JSONObject in = req.body;
            String bad = check(b, in, "cretEmpId");
            if (bad != null) {
                return fail(bad);
            }
            JSONObject poll = obj("touP001Id", Backend.newId(), "compId", in.getString("compId"), "compName", in.getString("compName"),
                    "cretEmpId", in.getString("cretEmpId"), "cretEmp", in.getString("cretEmp"), "cretTime", now(),
                    "status", OPEN, "tp002listvo", new JSONArray(), "tp101", new JSONArray(), "tp102", new JSONArray(), "readers", new JSONArray());
            edit(poll, in);
            b.table("toupPolls").add(0, poll);
            return reply(b, poll, in.getString("cretEmpId"), "发起投票成功");
        });
        b.route("/public/appoatoup/query002mytoup.do", req -> {
            JSONObject poll = b.find("toupPolls", "touP001Id", req.body.getString("touP001Id"));
            String user = req.body.getString("cretEmpId");
            if (poll == null || !signedIn(b, req.body, "cretEmpId")) {
                return fail(poll == null ? "投票不存在" : "用户验证失败");
            }
            if (!poll.getJSONArray("readers").contains(user)) {
                poll.getJSONArray("readers").add(user);
            }
            return reply(b, poll, user, "");
        });
        b.route("/public/appoatoup/save002mytoup.do", req -> {
            String user = req.body.getString("cretEmpId");
            Set<String> picked = new HashSet<>();
            JSONObject poll = null;
            for (Object o : req.body.getJSONArray("tp002listvo")) {
                String id = ((JSONObject) o).getString("touP002Id");
                picked.add(id);
                for (Object p : b.table("toupPolls")) {
                    if (rows((JSONObject) p, "tp002listvo", "touP002Id", id).size() > 0) {
                        poll = (JSONObject) p;
                    }
                }
            }
            String bad = !signedIn(b, req.body, "cretEmpId") ? "用户验证失败" : poll == null ? "请选择投票选项"
                    : !OPEN.equals(poll.getString("status")) ? "投票已关闭,不能投票"
                    : rows(poll, "tp101", "userId", user).size() > 0 ? "您已投过票,不能重复投票"
                    : "单选".equals(poll.getString("topType")) && picked.size() > 1 ? "单选投票只能选一项" : null;
            if (bad != null) {
                return fail(bad);
            }
            for (String id : picked) {
                poll.getJSONArray("tp101").add(obj("touP101Id", Backend.newId(), "touP002Id", id, "userId", user));
            }
            return reply(b, poll, user, "投票成功");
        });
        b.route("/public/appoatoup/zan002mytoup.do", req -> {
            JSONObject in = req.body;
            JSONObject poll = b.find("toupPolls", "touP001Id", in.getString("touP001Id"));
            if (poll == null || !signedIn(b, in, "userId")) {
                return fail(poll == null ? "投票不存在" : "用户验证失败");
            }
            JSONArray mine = likes(poll, in.getString("userId"));
            boolean undo = in.getString("mytp102id") != null && !in.getString("mytp102id").isEmpty();
            poll.getJSONArray("tp102").removeAll(mine);
            if (!undo) {
                poll.getJSONArray("tp102").add(comment(in, "点赞"));
            }
            return reply(b, poll, in.getString("userId"), undo ? "已取消赞" : "点赞成功");
        });
        b.route("/public/appoatoup/send002mytoup.do", req -> {
            JSONObject in = req.body;
            JSONObject poll = b.find("toupPolls", "touP001Id", in.getString("touP001Id"));
            if (poll == null) {
                return fail("投票不存在");
            }
            JSONArray tp102 = poll.getJSONArray("tp102");
            if (in.containsKey("touP102Id")) {
                // the comment's author or the poll's maker may delete it; the reply is drawn for that one
                JSONArray gone = rows(poll, "tp102", "touP102Id", in.getString("touP102Id"));
                String by = null;
                for (String u : new String[] {gone.isEmpty() ? null : gone.getJSONObject(0).getString("userId"), poll.getString("cretEmpId")}) {
                    by = by == null && b.passwordMatches(u, Backend.decrypt(in.getString("pwd"))) ? u : by;
                }
                if (gone.isEmpty() || by == null) {
                    return fail(gone.isEmpty() ? "评论不存在" : "只能删除自己的评论");
                }
                tp102.removeAll(gone);
                return reply(b, poll, by, "删除成功");
            }
            String text = in.getString("comments");
            String bad = !signedIn(b, in, "userId") ? "用户验证失败" : "不允许".equals(poll.getString("isComment"))
                    ? "此投票已被发布者锁定,不可评论..." : text == null || text.trim().isEmpty() ? "评论内容不能为空" : null;
            if (bad != null) {
                return fail(bad);
            }
            JSONObject c = comment(in, "评论");
            c.put("comments", text);
            c.put("userNo_p", in.getOrDefault("userNo_p", ""));
            c.put("touP102Id_p", in.getOrDefault("touP102Id_p", ""));
            c.put("userId_p", in.getOrDefault("userId_p", ""));
            tp102.add(c);
            return reply(b, poll, in.getString("userId"), "评论成功");
        });
        b.route("/public/appoatoup/openorcolsetoup102.do", req -> {
            JSONObject poll = own(b, req.body);
            String status = req.body.getString("status");
            if (poll == null || !OPEN.equals(status) && !CLOSED.equals(status)) {
                return fail(poll == null ? "只有发起人可以修改此投票" : "投票状态不对");
            }
            poll.put("status", status);
            return reply(b, poll, req.body.getString("cretEmpId"), OPEN.equals(status) ? "投票已开启" : "投票已关闭");
        });
        b.route("/public/appoatoup/update102.do", req -> {
            JSONObject poll = own(b, req.body);
            String bad = poll == null ? "只有发起人可以修改此投票" : check(b, req.body, "cretEmpId");
            if (bad != null) {
                return fail(bad);
            }
            edit(poll, req.body);
            poll.put("updEmp", req.body.getString("updEmp"));
            return reply(b, poll, req.body.getString("cretEmpId"), "修改成功");
        });
    }

    /** One page of the company's polls (mine only for the manage list) whose title holds the search text. */
    private static Object list(Backend b, JSONObject in, boolean mine) {
        String user = in.getString("userId");
        String search = in.getString("searchString") == null ? "" : in.getString("searchString");
        JSONArray rows = new JSONArray();
        for (Object o : b.table("toupPolls")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("compId").equals(in.getString("compId")) && p.getString("top").contains(search)
                    && (!mine || p.getString("cretEmpId").equals(user))) {
                int votes = mine ? p.getJSONArray("tp101").size() : rows(p, "tp101", "userId", user).size();
                rows.add(obj("top", p.getString("top"), "cretEmp", p.getString("cretEmp"), "topEndDate", p.getString("topEndDate"),
                        "myTouPTotal", votes, "status", p.getString("status"), "myTouPStatus", votes > 0 ? "已投票" : "未投票",
                        "touP001Id", p.getString("touP001Id")));
            }
        }
        int from = Math.min(rows.size(), in.getIntValue("page") * PAGE);
        return ok(obj("values", new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE)))));
    }

    /** The form checks of the create and edit screens, and the sender's password; null when all hold. */
    private static String check(Backend b, JSONObject in, String userKey) {
        JSONArray items = in.getJSONArray("itemList");
        return !signedIn(b, in, userKey) ? "用户验证失败" : blank(in.getString("top")) ? "投票主题不能为空"
                : blank(in.getString("topName")) ? "投票内容不能为空" : items == null || items.isEmpty() ? "投票选项不能为空"
                : blank(in.getString("topEndDate")) ? "截止时间不能为空" : null;
    }

    /** Copies the form onto the poll: an option with a known id is renamed, one without is added. */
    private static void edit(JSONObject poll, JSONObject in) {
        for (String k : new String[] {"top", "topName", "topEndDate", "topType", "isTopMark", "isComment", "isRcmm"}) {
            poll.put(k, in.getString(k));
        }
        JSONArray items = poll.getJSONArray("tp002listvo");
        for (Object o : in.getJSONArray("itemList")) {
            JSONObject it = (JSONObject) o;
            JSONArray known = rows(poll, "tp002listvo", "touP002Id", it.getString("touP002Id"));
            if (known.isEmpty()) {
                items.add(obj("touP002Id", Backend.newId(), "item", it.getString("item"), "itemHint", "选项" + (items.size() + 1)));
            } else {
                known.getJSONObject(0).put("item", it.getString("item"));
            }
        }
    }

    /** The poll named in the body when the sender made it and signs in, else null. */
    private static JSONObject own(Backend b, JSONObject in) {
        JSONObject poll = b.find("toupPolls", "touP001Id", in.getString("touP001Id"));
        return poll != null && signedIn(b, in, "cretEmpId") && poll.getString("cretEmpId").equals(in.getString("cretEmpId")) ? poll : null;
    }

    private static boolean signedIn(Backend b, JSONObject in, String userKey) {
        return b.passwordMatches(in.getString(userKey), Backend.decrypt(in.getString("pwd")));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject comment(JSONObject in, String zhan) {
        return obj("touP102Id", Backend.newId(), "zhan", zhan, "userId", in.getString("userId"), "userNo", in.getString("userNo"),
                "cretTimeF", now());
    }

    private static JSONArray rows(JSONObject poll, String list, String field, String value) {
        JSONArray out = new JSONArray();
        for (Object o : poll.getJSONArray(list)) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JSONArray likes(JSONObject poll, String user) {
        JSONArray out = new JSONArray();
        for (Object o : rows(poll, "tp102", "userId", user)) {
            if ("点赞".equals(((JSONObject) o).getString("zhan"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The full detail of a poll as the viewer sees it (payload P), with the message. */
    private static JSONObject reply(Backend b, JSONObject poll, String user, String message) {
        JSONArray votes = poll.getJSONArray("tp101"), comments = new JSONArray();
        int likes = 0;
        for (Object o : poll.getJSONArray("tp102")) {
            JSONObject c = (JSONObject) o;
            if ("点赞".equals(c.getString("zhan"))) {
                likes++;
            } else {
                comments.add(c);
            }
        }
        JSONObject vo = new JSONObject(true);
        for (String k : new String[] {"touP001Id", "top", "topName", "topType", "isTopMark", "isComment", "status", "topEndDate", "cretEmp"}) {
            vo.put(k, poll.getString(k));
        }
        vo.putAll(obj("ticketTotal", votes.size(), "readTotal", poll.getJSONArray("readers").size(), "commentTotal", comments.size(),
                "zhanTotal", likes, "shareTotal", 0));
        JSONArray myLike = likes(poll, user);
        JSONObject r = ok(obj("values", obj("tp001vo", vo, "tp002listvo", poll.getJSONArray("tp002listvo"), "tp101listvo", votes,
                "mytp101listvo", JSON.parseArray(rows(poll, "tp101", "userId", user).toJSONString()), "tp102listvopl", comments,
                "mytp102id", myLike.isEmpty() ? "" : myLike.getJSONObject(0).getString("touP102Id"), "tp102zansize", likes)));
        r.put("message", message);
        return r;
    }
}
