/*
 * Back-end replacement, community part: the /public/etjj001 calls of TopicManager. Topics, likes
 * (praises) and replies are stored in their own tables; a query pages the topics newest first and
 * joins each with its replies and likes. A seeded topic's pictures are served as small PNG files made
 * here; uploaded pictures are kept under a new name and served as sent, and a new topic names them.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class CommunityApi {

    static void register(Backend b) throws IOException {
        for (Object t : b.table("topics")) {
            for (Object path : images((JSONObject) t)) {
                byte[] png = png(0x4CAF50);
                b.route((String) path, req -> png);
            }
        }
        b.route("/public/etjj001/qryTopic4App.do", req -> {
            int qnum = req.body.getIntValue("qnum");
            int from = (req.body.getIntValue("page") - 1) * qnum;
            JSONArray all = b.table("topics");
            JSONArray page = new JSONArray();
            for (int i = all.size() - 1 - from; i >= 0 && page.size() < qnum; i--) {
                page.add(topic(b, all.getJSONObject(i)));
            }
            return ok(obj("topics", page));
        });
        // the pictures sent, each under a new name; the reply is those names joined by ","
        b.route("/dfjj002/public/uploadIMFile3.do", req -> {
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, byte[]> file : Backend.fileParts(req)) {
                String sent = file.getKey();
                if (sent == null) {
                    continue;
                }
                String name = Backend.newId() + (sent.matches(".*\\.\\w+") ? sent.substring(sent.lastIndexOf('.')) : "");
                b.table("files").add(obj("name", name, "path", "/upload/topic/" + name));
                b.route("/upload/topic/" + name, r -> file.getValue());
                names.add(name);
            }
            return String.join(",", names);
        });
        b.route("/public/etjj001/addTopic4App.do", req -> {
            JSONArray images = new JSONArray();
            for (String name : req.body.getOrDefault("imagePath", "").toString().split(",")) {
                JSONObject file = b.find("files", "name", name);
                if (file != null) {
                    images.add(file.getString("path"));
                }
            }
            b.table("topics").add(obj("topicId", Backend.newId(), "userNo", req.body.getString("creatorId"),
                    "userName", req.body.getString("creator"), "publishDate", LocalDate.now().toString(),
                    "topicContext", req.body.getString("text"), "labels", req.body.getString("labels"), "images", images));
            return reply("1", "");
        });
        b.route("/public/etjj001/deleteTopic4App.do", req -> {
            JSONObject topic = b.find("topics", "topicId", req.body.getString("topicId"));
            if (topic == null || !topic.getString("userNo").equals(req.body.getString("creatorId"))) {
                return reply("0", "只能删除自己的话题");
            }
            b.table("topics").remove(topic);
            b.table("replies").removeIf(r -> topic.get("topicId").equals(((JSONObject) r).get("topicId")));
            b.table("praises").removeIf(r -> topic.get("topicId").equals(((JSONObject) r).get("topicId")));
            return reply("1", "");
        });
        b.route("/public/etjj001/addComment4App.do", req -> {
            if (b.find("topics", "topicId", req.body.getString("topicId")) == null) {
                return reply("0", "话题已删除");
            }
            b.table("replies").add(obj("replyId", Backend.newId(), "topicId", req.body.getString("topicId"),
                    "userNo", req.body.getString("creatorId"), "userName", req.body.getString("creator"),
                    "replyContext", req.body.getString("replyContext")));
            return reply("1", "");
        });
        b.route("/public/etjj001/deleteComment4App.do", req -> {
            JSONObject r = b.find("replies", "replyId", req.body.getString("replyId"));
            return reply(r != null && b.table("replies").remove(r) ? "1" : "0", r == null ? "评论不存在" : "");
        });
        b.route("/public/etjj001/savePraise4App.do", req -> {
            String topicId = req.body.getString("topicId");
            String userNo = req.body.getString("userNo");
            b.table("praises").removeIf(p -> topicId.equals(((JSONObject) p).getString("topicId"))
                    && userNo.equals(((JSONObject) p).getString("userNo")));
            if ("1".equals(req.body.getString("action"))) {
                b.table("praises").add(obj("topicId", topicId, "userNo", userNo, "userName", req.body.getString("userName")));
            }
            return ok(obj("zanList", rows(b, "praises", topicId, "userNo", "userName")));
        });
    }

    private static JSONObject reply(String returnValue, String message) {
        JSONObject r = ok(obj("returnValue", returnValue));
        r.put("success", "1".equals(returnValue));
        r.put("message", message);
        return r;
    }

    /** A stored topic as the app reads it: days since publishing, replies, likes and picture paths. */
    private static JSONObject topic(Backend b, JSONObject t) throws Exception {
        String id = t.getString("topicId");
        JSONArray images = new JSONArray();
        for (Object path : images(t)) {
            images.add(obj("url", URLEncoder.encode((String) path, "UTF-8")));
        }
        long days = ChronoUnit.DAYS.between(LocalDate.parse(t.getString("publishDate")), LocalDate.now());
        return obj("topicId", id, "topicContext", t.getString("topicContext"), "publishTime", String.valueOf(days),
                "userNo", t.getString("userNo"), "userName", t.getString("userName"),
                "reply", rows(b, "replies", id, "replyId", "userNo", "userName", "replyContext"),
                "zanList", rows(b, "praises", id, "userNo", "userName"), "topicImages", images);
    }

    private static JSONArray images(JSONObject t) {
        return t.containsKey("images") ? t.getJSONArray("images") : new JSONArray();
    }

    /** The rows of a table that belong to a topic, with the fields named. */
    private static JSONArray rows(Backend b, String table, String topicId, String... fields) {
        JSONArray out = new JSONArray();
        for (Object o : b.table(table)) {
            JSONObject row = (JSONObject) o;
            if (topicId.equals(row.getString("topicId"))) {
                JSONObject r = new JSONObject(true);
                for (String f : fields) {
                    r.put(f, row.getString(f));
                }
                out.add(r);
            }
        }
        return out;
    }

    /** A small solid PNG. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
