// Stand-in for the host platform's OperationServiceHelper: submit (status A to B) and audit (B to C) of stored bills.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operation, String entity, Object[] ids, OperateOption option) {
        // Only submit and audit work here; the platform runs any operation the entity defines.
        String from = "submit".equals(operation) ? "A" : "audit".equals(operation) ? "B" : null;
        OperationResult result = new OperationResult();
        for (Object id : ids) {
            DynamicObject bill = Store.find(entity, id);
            if (from == null || bill == null || !from.equals(bill.getString("billstatus"))) {
                result.getAllErrorInfo().add(new OperateErrorInfo("Operation " + operation + " cannot run on " + entity + " " + id + "."));
                continue;
            }
            bill.set("billstatus", "submit".equals(operation) ? "B" : "C");
            result.getSuccessPkIds().add(id);
        }
        return result;
    }
}
