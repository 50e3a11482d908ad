// Stand-in for the host platform's PermissionServiceHelper: user permissions held in the store.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class PermissionServiceHelper {

    /** 1 where the user holds that permission item on that entity in that org, else 0. */
    public static int checkPermission(Long userId, Long orgId, String orgViewType, String appId,
                                      String entity, String permissionItem) {
        return Store.select("userpermission", new QFilter[]{
                new QFilter("user", QCP.equals, userId),
                new QFilter("org", QCP.equals, orgId),
                new QFilter("entitynumber", QCP.equals, entity),
                new QFilter("permitem", QCP.equals, permissionItem)}).isEmpty() ? 0 : 1;
    }
}
