/*
 * Back-end replacement, contacts part: the org tree and employee pages, employee search, the
 * photo of an employee, all employees under an org, and the other companies with the request to
 * join one. Pages hold PAGE rows.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class ContactsApi {

    static final int PAGE = 10;

    static void register(Backend b) {
        b.table("orgs").addAll(b.table("contactOrgs"));
        b.table("employees").addAll(b.table("contactEmployees"));
        b.conf.put("VROP_HR_ORGLIST_QUERY_URL", "/hr/org/list.do");
        b.conf.put("VROP_HR_EMPLIST_QUERY_URL", "/hr/emp/list.do");
        b.conf.put("VROP_HR_SEARCH_URL", "/hr/emp/search.do");
        b.conf.put("VROP_HR_SEARCH3_URL", "/hr/emp/search3.do");
        b.conf.put("VROP_HR_PHOTO_URL", "/hr/emp/photo.do");
        b.conf.put("VROP_HR_ORGOFEMP_URL", "/hr/org/allEmp.do");

        b.route("/hr/org/list.do", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject org : children(b, req.body.getString("orgId"))) {
                list.add(obj("orgName", org.getString("orgName"), "orgId", org.getString("orgId"),
                        "showOrgOrEmp", children(b, org.getString("orgId")).isEmpty() ? "1" : "0",
                        "orgLevel", org.getString("orgLevel")));
            }
            return ok(obj("orgList", page(list, req.body.getIntValue("page") - 1, PAGE)));
        });
        b.route("/hr/emp/list.do", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject emp : active(b)) {
                if (emp.getString("orgId").equals(req.body.getString("orgId"))) {
                    list.add(row(emp));
                }
            }
            return ok(obj("empList", page(list, req.body.getIntValue("page") - 1, PAGE)));
        });
        b.route("/hr/emp/search.do", req -> ok(obj("empList", page(search(b, req.body), req.body.getIntValue("page") - 1, PAGE))));
        b.route("/hr/emp/search3.do", req -> ok(obj("empList", page(search(b, req.body), 0, 3))));
        b.route("/hr/emp/photo.do", req -> {
            String empNo = req.body.getString("empNo");
            return b.find("photos", "empNo", empNo) == null ? ok(obj())
                    : ok(obj("photoUrl", b.base() + "/hr/emp/photoFile.do?empNo=" + empNo));
        });
        b.route("/hr/emp/photoFile.do", req -> Base64.getDecoder().decode(b.find("photos", "empNo", req.query.get("empNo")).getString("data")));
        b.route("/hr/org/allEmp.do", req -> {
            JSONArray list = new JSONArray();
            addAll(b, req.body.getString("orgId"), list);
            return ok(obj("empList", list));
        });

        b.route("/public/AppUserLogin/queryCompany.do", req -> {
            JSONArray list = new JSONArray();
            String name = req.body.getString("compName") == null ? "" : req.body.getString("compName");
            for (Object o : b.table("companies")) {
                JSONObject c = (JSONObject) o;
                if (!c.getString("compId").equals(req.body.getString("compId")) && c.getString("compName").contains(name)) {
                    list.add(c);
                }
            }
            return ok(obj("jlPage", obj("curPage", req.body.getIntValue("curPage"), "total", list.size(),
                    "list", page(list, req.body.getIntValue("curPage"), PAGE))));
        });
        b.route("/public/AppUserLogin/saveCompId.do", req -> {
            String compId = req.body.getString("compId");
            String userNo = req.body.getString("userNo");
            if (b.find("companies", "compId", compId) == null || b.employee(userNo) == null) {
                return fail("企业或用户不存在！");
            }
            if (compId.equals(req.body.getString("compIdOld"))) {
                return fail("您已是该企业的成员！");
            }
            for (Object o : b.table("compJoins")) {
                JSONObject j = (JSONObject) o;
                if (j.getString("userNo").equals(userNo) && j.getString("compId").equals(compId)) {
                    return fail("已申请加入该企业，请等待审核！");
                }
            }
            b.table("compJoins").add(obj("userNo", userNo, "compId", compId, "compIdOld", req.body.getString("compIdOld"), "status", "0"));
            return ok(obj("flag", "Y"));
        });
    }

    static List<JSONObject> children(Backend b, String orgId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.table("orgs")) {
            if (((JSONObject) o).getString("parentId").equals(orgId)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    /** Employees still working (status 1). */
    static List<JSONObject> active(Backend b) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.table("employees")) {
            if (((JSONObject) o).getIntValue("status") == 1) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    static JSONObject row(JSONObject emp) {
        return obj("name", emp.getString("name"), "empno", emp.getString("empNo"),
                "mobilePhone", emp.getString("mobile"), "postname", emp.getString("postName"));
    }

    /** Working employees whose name, number or mobile holds the key. */
    static JSONArray search(Backend b, JSONObject body) {
        String key = body.getString("key");
        JSONArray out = new JSONArray();
        for (JSONObject emp : active(b)) {
            if (emp.getString("name").contains(key) || emp.getString("empNo").contains(key) || emp.getString("mobile").contains(key)) {
                out.add(row(emp));
            }
        }
        return out;
    }

    /** The working employees of an org and of every org under it. */
    static void addAll(Backend b, String orgId, JSONArray list) {
        for (JSONObject emp : active(b)) {
            if (emp.getString("orgId").equals(orgId)) {
                list.add(obj("empNo", emp.getString("empNo"), "empName", emp.getString("name")));
            }
        }
        for (JSONObject org : children(b, orgId)) {
            addAll(b, org.getString("orgId"), list);
        }
    }

    /** Rows of the 0-based page number. */
    static JSONArray page(JSONArray list, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(page, 0) * size; i < list.size() && i < (Math.max(page, 0) + 1) * size; i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
