/*
 * Maps Android permission names to user-facing descriptions taken from a built-in JSON string.
 * Gson parses that string once into NeedPermissionBean, which is cached in a static field.
 * convert2PermissionDesc joins the descriptions of several permissions into one text block.
 * addPermission appends to a list without duplicates.
 */
package com.tc.xty.utils;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionUtils {

    /**
     * Parsed lazily by the first getPermissionDesc call.
     */
    public static NeedPermissionBean needPermissionBean;

    public static String permissionDescs = "{\"permissions\":[    {\n" +
            "\"name\": \"permission:android.permission.ACCESS_FINE_LOCATION\",\n" +
            "\t\t\t\t\t\"desc\": \"通过网络或者卫星对您的设备定位\"\n" +
            "\t\t\t\t},{\n" +
            "\t\t\t\t\t\"name\": \"permission:android.permission.ACCESS_COARSE_LOCATION\",\n" +
            "\t\t\t\t\t\"desc\": \"通过网络或者卫星对您的设备定位\"\n" +
            "\t\t\t\t},\n" +
            "    {\n" +
            "\t\t\t\t\t\"name\": \"permission:android.permission.CAMERA\",\n" +
            "\t\t\t\t\t\"desc\": \"拍摄照片或者录制视频\"\n" +
            "\t\t\t\t},\n" +
            "    {\n" +
            "\t\"name\": \"permission:android.permission.READ_EXTERNAL_STORAGE\",\n" +
            "\t\"desc\": \"读写手机存储\"\n" +
            "   },{\n" +
            "       \"name\": \"permission:android.permission.WRITE_EXTERNAL_STORAGE\",\n" +
            "\t\"desc\": \"读写手机存储\"\n" +
            "    }\n" +
            "]}";

    /**
     * Matches by substring, so android.permission.CAMERA finds the entry named
     * permission:android.permission.CAMERA. The first match in list order wins, and an unknown
     * permission gives an empty string.
     */
    public static String getPermissionDesc(String permission) {
        if (null == needPermissionBean) {
            needPermissionBean = generatePermissionBean();
        }
        for (NeedPermissionBean.PermissionsBean permissionsBean : needPermissionBean.permissions) {
            if (permissionsBean.name.contains(permission)) {
                return permissionsBean.desc;
            }
        }
        return "";
    }

    /**
     * A HashSet drops repeated descriptions, so the two location permissions yield one line, and
     * the output order is not the input order. The text starts with a newline, then a newline
     * before each description, then a final newline. For the two storage permissions this is two
     * newlines, the storage text and a newline; an empty list gives two newlines.
     */
    public static String convert2PermissionDesc(List<String> permissions) {
        Set<String> permissionsDesc = new HashSet<>();
        for (String permission : permissions) {
            permissionsDesc.add(getPermissionDesc(permission));
        }
        Iterator<String> iterator = permissionsDesc.iterator();

        StringBuilder sb = new StringBuilder().append("\n");
        while (iterator.hasNext()) {
            sb.append("\n").append(iterator.next());
        }
        sb.append("\n");
        return sb.toString();
    }

    public static NeedPermissionBean generatePermissionBean() {
        return new Gson().fromJson(permissionDescs, NeedPermissionBean.class);
    }

    public static void addPermission(List<String> permissions, String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }
}
