// Stand-in for the host platform's SystemParamServiceHelper: bill type parameters held in the store.
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;

public class SystemParamServiceHelper {

    /** The record of paramFormId stored for that bill type (field billtype) of that form, or null. */
    public static Object getBillTypeParameter(String formId, String paramFormId, long billTypeId) {
        DynamicObject billType = Store.find("bos_billtype", billTypeId);
        if (billType == null || !formId.equals(billType.getString("billformid"))) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(paramFormId, "id", new QFilter[]{new QFilter("billtype", QCP.equals, billTypeId)});
    }
}
