/*
 * Back-end replacement, start part: the version/config call, the logins, the quit check, the
 * employee detail that the login reads, the user's app list and the late-notes list of the grid.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class StartApi {

    static void register(Backend b) {
        b.conf.put("LIFE_DOMAIN", "");
        b.conf.put("FILE_DOMAIN_URL", "");
        b.conf.put("VUAD_EJIANLONG_URL", "/vuad/login.do");
        b.conf.put("MOBILE_OFFICE_LOGIN_URL", "/mobileoffice/login.do");
        b.conf.put("VROP_HR_EMP_QUERY_URL", "/hr/emp/query.do");
        b.conf.put("ENTERPRICE_CONTACT_ORG_ROOT_ID", b.db.getString("orgRootId"));
        b.conf.put("ENTERPRICE_CONTACT_ORG_ROOT_NAME", b.db.getString("orgRootName"));

        b.route("/imjj004/public/getNewVersion.do", req -> {
            JSONObject conf = b.confValues();
            conf.put("LIFE_DOMAIN", b.base());
            conf.put("FILE_DOMAIN_URL", b.base());
            String empNo = req.body.getString("j_username");
            String pwd = req.body.getString("j_password_rsa_im");
            if (pwd != null && b.passwordMatches(empNo, Backend.decrypt(pwd))) {
                JSONObject emp = b.employee(empNo);
                JSONObject comp = b.find("orgs", "orgId", emp.getString("compId"));
                conf.put("PREF_USER_ROLE", emp.getString("role"));
                conf.put("FACE_CHECK", emp.getString("faceCheck"));
                conf.put("PRIVATE_CONTACT_ORG_ROOT_ID", comp.getString("orgId"));
                conf.put("PRIVATE_CONTACT_ORG_ROOT_NAME", comp.getString("orgName"));
                conf.put("myapplist", userApps(b, empNo).toJSONString());
            }
            return ok(obj("conf", conf, "versionNo", b.db.getString("versionNo")));
        });
        b.route("/vuad/login.do", req -> {
            String empNo = req.body.getString("j_username");
            if (!b.passwordMatches(empNo, Backend.decrypt(req.body.getString("j_password_rsa_im")))) {
                return fail("工号或密码错误！");
            }
            return obj("success", true, "message", "", "ticket", ticket(b, empNo));
        });
        b.route("/mobileoffice/login.do", req -> {
            String empNo = req.body.getString("empCode");
            if (!b.passwordMatches(empNo, req.body.getString("password"))) {
                return fail("工号或密码错误！");
            }
            return obj("success", true, "returnObj", obj("ticket", ticket(b, empNo)));
        });
        b.route("/appuser/public/quitCheck.do", req -> {
            JSONObject emp = b.employee(req.body.getString("empNo"));
            return ok(obj("data", obj("empStatus", emp == null ? 0 : emp.getIntValue("status"))));
        });
        b.route("/hr/emp/query.do", req -> {
            JSONObject emp = b.employee(req.body.getString("empNo"));
            return emp == null ? fail("查无此人") : ok(obj("user", user(b, emp)));
        });
        b.route("/public/userApp/queryAllApps.do", req -> {
            Map<String, JSONArray> styles = new LinkedHashMap<>();
            for (Object o : b.table("apps")) {
                JSONObject app = (JSONObject) o;
                styles.computeIfAbsent(app.getString("style"), k -> new JSONArray()).add(app);
            }
            return ok(obj("appList", new JSONObject(new LinkedHashMap<String, Object>(styles))));
        });
        b.route("/public/userApp/addApp.do", req -> changeApps(b, req.body, true));
        b.route("/public/userApp/deleteApp.do", req -> changeApps(b, req.body, false));
        b.rop("vrop.hr.018", p -> {
            JSONArray list = new JSONArray();
            for (Object o : b.table("lateRecords")) {
                JSONObject r = (JSONObject) o;
                if (r.getString("empno").equals(p.getString("empno")) && !"Y".equals(r.getString("explained"))) {
                    list.add(r);
                }
            }
            return obj("mess", list.isEmpty() ? "查无资料" : "", "list", list);
        });
    }

    /** A new ticket for the employee, remembered so other calls can tell who sends it. */
    static String ticket(Backend b, String empNo) {
        String ticket = Backend.newId();
        b.table("tickets").add(obj("ticket", ticket, "empNo", empNo));
        return ticket;
    }

    static JSONObject user(Backend b, JSONObject emp) {
        JSONObject org = b.find("orgs", "orgId", emp.getString("orgId"));
        JSONObject comp = b.find("orgs", "orgId", emp.getString("compId"));
        return obj("empNo", emp.getString("empNo"), "name", emp.getString("name"), "email", emp.getString("email"),
                "phone", emp.getString("phone"), "mobile", emp.getString("mobile"), "postName", emp.getString("postName"),
                "org", org.getString("orgName"), "orgId", org.getString("orgId"),
                "compId", comp.getString("orgId"), "companyName", comp.getString("orgName"));
    }

    /** The apps the employee has switched on, in the order of the app table. */
    static JSONArray userApps(Backend b, String empNo) {
        JSONArray mine = b.db.getJSONObject("userApps").getJSONArray(empNo);
        JSONArray out = new JSONArray();
        for (Object o : b.table("apps")) {
            JSONObject app = (JSONObject) o;
            if (mine != null && mine.contains(app.getString("uuid"))) {
                out.add(app);
            }
        }
        return out;
    }

    private static Object changeApps(Backend b, JSONObject body, boolean add) {
        String empNo = body.getString("empNo");
        String appId = body.getString("appId");
        if (b.employee(empNo) == null || b.find("apps", "uuid", appId) == null) {
            return ok(obj("flag", "N"));
        }
        JSONObject userApps = b.db.getJSONObject("userApps");
        JSONArray mine = userApps.getJSONArray(empNo);
        if (mine == null) {
            mine = new JSONArray();
            userApps.put(empNo, mine);
        }
        mine.remove(appId);
        if (add) {
            mine.add(appId);
        }
        return ok(obj("flag", "Y", "myapplist", userApps(b, empNo)));
    }
}
