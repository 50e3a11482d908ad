// Stand-in for the sibling master-data app's BizTypeHelper: the line types that a business type lists.
package kd.mpscmm.msbd.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;

public class BizTypeHelper {

    public static List<Long> getAllLineTypes(Long bizTypeId) {
        List<Long> lineTypeIds = new ArrayList<>();
        DynamicObject bizType = Store.find("bd_biztype", bizTypeId);
        if (bizType != null) {
            for (DynamicObject row : bizType.getDynamicObjectCollection("linetypeentry")) {
                lineTypeIds.add(row.getLong("linetype"));
            }
        }
        return lineTypeIds;
    }

    /** The line type that the business type marks default, or null. */
    public static DynamicObject getDefaultLineTypeObject(Long bizTypeId) {
        DynamicObject bizType = Store.find("bd_biztype", bizTypeId);
        if (bizType != null) {
            for (DynamicObject row : bizType.getDynamicObjectCollection("linetypeentry")) {
                if (row.getBoolean("isdefault")) {
                    return BusinessDataServiceHelper.loadSingleFromCache(row.get("linetype"), "bd_linetype");
                }
            }
        }
        return null;
    }
}
