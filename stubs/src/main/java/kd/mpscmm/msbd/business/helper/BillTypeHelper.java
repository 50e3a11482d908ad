// Stand-in for the sibling master-data app's BillTypeHelper: bill types held in the store.
package kd.mpscmm.msbd.business.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillTypeHelper {

    /** The bill types of the form, by id. */
    public static Map<Object, DynamicObject> getBillTypesByEntity(String formId) {
        Map<Object, DynamicObject> billTypes = new LinkedHashMap<>();
        for (DynamicObject billType : BusinessDataServiceHelper.load("bos_billtype", "id,number,name,isdefault",
                new QFilter[]{new QFilter("billformid", QCP.equals, formId)})) {
            billTypes.put(billType.getPkValue(), billType);
        }
        return billTypes;
    }
}
