/*
 * Gson target for the permission description JSON: a list of permission name and description
 * pairs.
 */
package com.tc.xty.utils;

import java.util.List;

public class NeedPermissionBean {

    public List<PermissionsBean> permissions;

    public static class PermissionsBean {
        /**
         * name : permission:android.permission.ACCESS_FINE_LOCATION
         * desc : 通过网络或者卫星对您的设备定位
         */

        public String name;
        public String desc;

    }
}
