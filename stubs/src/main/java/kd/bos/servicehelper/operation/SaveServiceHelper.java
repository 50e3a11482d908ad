// Stand-in for the host platform's SaveServiceHelper: checks required fields, numbers new bills and stores them.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;

public class SaveServiceHelper {

    /**
     * option is ignored in this stub; the platform reads its variables during the save.
     */
    public static OperationResult saveOperate(String entity, DynamicObject[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject bill : bills) {
            String missing = missingField(bill);
            if (missing != null) {
                result.getAllErrorInfo().add(new OperateErrorInfo("Field " + missing + " of " + entity + " is required."));
                continue;
            }
            boolean isNew = bill.getLong("id") == 0;
            assignIds(bill);
            if (isNew) {
                // New bills are numbered entity-id here, not by the platform's coding rules.
                bill.set("billno", entity + "-" + bill.getPkValue());
            }
            Store.put(entity, bill);
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        return result;
    }

    /** The first required field, entry rows included, that is left empty, or null. */
    private static String missingField(DynamicObject object) {
        for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
            Object value = object.get(property.getName());
            if (property.isRequired() && (value == null || "".equals(value))) {
                return property.getName();
            }
            if (property.getEntryType() != null) {
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    String missing = missingField(row);
                    if (missing != null) {
                        return missing;
                    }
                }
            }
        }
        return null;
    }

    private static void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0) {
            object.set("id", Store.nextId());
        }
        for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
            if (property.getEntryType() != null) {
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                }
            }
        }
    }
}
