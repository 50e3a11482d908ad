// Stand-in for the host platform's OrgUnitServiceHelper: org functions and relations held in the store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class OrgUnitServiceHelper {

    /** Whether the org's business functions (bos_org.bizfunctions, such as "02,05") hold that code. */
    public static boolean checkOrgFunction(Long orgId, String function) {
        DynamicObject org = Store.find("bos_org", orgId);
        return org != null && ("," + org.getString("bizfunctions") + ",").contains("," + function + ",");
    }

    /** {"data": [{"orgId": Long, "isDefault": Boolean}, ...]} for the org, view types and direction of the param. */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        boolean toOrgs = !"fromorg".equals(param.getDirectViewType());
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject relation : Store.select("orgrelation", new QFilter[]{
                new QFilter(toOrgs ? "fromorg" : "toorg", QCP.equals, param.getOrgId()),
                new QFilter("fromviewtype", QCP.equals, param.getFromViewType()),
                new QFilter("toviewtype", QCP.equals, param.getToViewType())})) {
            Map<String, Object> org = new HashMap<>();
            org.put("orgId", Store.value(relation, toOrgs ? "toorg" : "fromorg"));
            org.put("isDefault", relation.getBoolean("isdefault"));
            data.add(org);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }
}
