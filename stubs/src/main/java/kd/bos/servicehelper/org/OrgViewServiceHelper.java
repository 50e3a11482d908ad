// Stand-in for the host platform's OrgViewServiceHelper: the orgs where the current user holds a permission.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class OrgViewServiceHelper {

    /** [{"id": "<org id>"}, ...]: the orgs of that function where the current user holds any item on that entity. */
    public static List<Map<String, String>> getAllPermissionOrgs(String entity, String viewType) {
        List<Map<String, String>> orgs = new ArrayList<>();
        for (DynamicObject org : Store.select("bos_org", new QFilter[0])) {
            boolean permitted = !Store.select("userpermission", new QFilter[]{
                    new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId()),
                    new QFilter("org", QCP.equals, org.getPkValue()),
                    new QFilter("entitynumber", QCP.equals, entity)}).isEmpty();
            if (permitted && OrgUnitServiceHelper.checkOrgFunction((Long) org.getPkValue(), viewType)) {
                Map<String, String> permittedOrg = new HashMap<>();
                permittedOrg.put("id", String.valueOf(org.getPkValue()));
                orgs.add(permittedOrg);
            }
        }
        return orgs;
    }
}
