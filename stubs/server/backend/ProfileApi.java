/*
 * Back-end replacement, "me" part: the last version and its package (bytes kept in the seed),
 * nickname, photo and company-name saves, the password change, the QR login of another device, the
 * product query of the company check, and the company and help pages of the me tab. Rows of an
 * outside user (his own org) are appended to orgs and employees.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;

class ProfileApi {

    static void register(Backend b) {
        b.table("orgs").addAll(b.table("outOrgs"));
        b.table("employees").addAll(b.table("outEmployees"));
        b.conf.put("IM_LAST_VERSION", "/appuser/public/lastVersion.do");
        b.conf.put("LIFE_SAVE_NICKNAME_URL", "/appuser/public/saveNickName.do");
        b.conf.put("LIFE_SAVE_USERPHOTO_URL", "/appuser/public/saveUserPhoto.do");
        b.conf.put("LIFE_COMPANY_INFO_URL", "/pages/company/info.html?compId={compId}");
        b.conf.put("IM_APK_FILE_URL", "/download/xty.apk");

        b.route("/appuser/public/lastVersion.do", req -> ok(obj("lastVersion", b.db.getString("versionNo"))));
        b.route("/download/xty.apk", req -> Base64.getDecoder().decode(b.db.getString("apkPackage")));
        b.route("/appuser/public/saveNickName.do", req -> {
            JSONObject emp = b.employee(req.body.getString("userNo"));
            String name = req.body.getString("nikName");
            if (emp == null || name == null || name.trim().isEmpty()) {
                return obj("success", false, "msg", "昵称保存失败！");
            }
            emp.put("name", name.trim());
            return ok(obj("nikName", emp.getString("name")));
        });
        b.route("/appuser/public/saveUserPhoto.do", req -> {
            String empNo = req.query.get("bizId");
            byte[] photo = filePart(req);
            if (b.employee(empNo) == null || photo == null) {
                return fail("头像保存失败！");
            }
            JSONObject row = b.find("photos", "empNo", empNo);
            if (row == null) {
                row = obj("empNo", empNo);
                b.table("photos").add(row);
            }
            row.put("data", Base64.getEncoder().encodeToString(photo));
            return ok(obj("size", photo.length));
        });
        b.route("/public/AppUserLogin/updateCompName.do", req -> {
            JSONObject emp = b.employee(req.body.getString("userNo"));
            String compName = req.body.getString("compName");
            if (emp == null || !"1".equals(emp.getString("role")) || !emp.getString("compId").equals(req.body.getString("compId"))
                    || compName == null || compName.trim().isEmpty()) {
                return fail("无权修改公司名称！");
            }
            b.find("orgs", "orgId", emp.getString("compId")).put("orgName", compName.trim());
            return ok(obj("compName", compName.trim()));
        });
        b.route("/appuser/public/updatePwd.do", req -> {
            String empNo = req.body.getString("empNo");
            String pwd = req.body.getString("pwd");
            if (!b.passwordMatches(empNo, req.body.getString("oldPwd")) || pwd == null || pwd.isEmpty()) {
                return ok(obj("flag", "N"));
            }
            b.employee(empNo).put("password", pwd);
            return ok(obj("flag", "Y"));
        });
        b.route("/public/frame/login.do", req -> {
            String empNo = req.body.getString("username");
            String uuid = req.body.getString("uuid");
            if (!b.passwordMatches(empNo, req.body.getString("password")) || uuid == null || uuid.isEmpty()) {
                return fail("登录失败！");
            }
            b.table("qrLogins").add(obj("uuid", uuid, "empNo", empNo, "time", System.currentTimeMillis()));
            return ok(obj("flag", "Y"));
        });
        b.route("/public/productOrder/queryProductOrder.do", req -> {
            for (Object o : b.table("productOrders")) {
                JSONObject row = (JSONObject) o;
                if (row.getString("compId").equals(req.body.getString("compId")) && row.getString("singleNo").equals(req.body.getString("singleNo"))
                        && row.getString("fireNo").equals(req.body.getString("fireNo"))) {
                    return ok(obj("data", row));
                }
            }
            return fail("查无此产品！");
        });
        b.route("/pages/company/info.html", req -> {
            JSONObject comp = b.find("orgs", "orgId", req.query.get("compId"));
            StringBuilder depts = new StringBuilder();
            for (JSONObject org : ContactsApi.children(b, req.query.get("compId"))) {
                depts.append("<li>").append(WebApi.esc(org.getString("orgName"))).append("</li>");
            }
            return WebApi.page(comp == null ? "查无此公司" : comp.getString("orgName"), req, "<ul>" + depts + "</ul>");
        });
        b.route("/pages/helper/public/helpInfoHot.html", req -> WebApi.page("帮助与反馈", req, "<p>常见问题与意见反馈</p>"));
    }

    /** The bytes of the multipart part named "file", or null. */
    static byte[] filePart(Backend.Request req) {
        List<Map.Entry<String, byte[]>> parts = Backend.fileParts(req);
        return parts.isEmpty() ? null : parts.get(0).getValue();
    }
}
