// Stand-in for the host platform's ConvertServiceHelper: pushes each selected bill into a new bill of the target entity.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.standin.Store;

public class ConvertServiceHelper {

    /** New unsaved bills (status A): fields that both entities have copied by name, entry rows with srcbillentryid. */
    public static ConvertOperationResult push(PushArgs args) {
        // The rule id set on args is never read; the platform fills the new bills by that
        // conversion rule.
        DynamicObjectType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        List<DynamicObject> targets = new ArrayList<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = Store.find(args.getSourceEntityNumber(), row.getPrimaryKeyValue());
            if (source != null) {
                DynamicObject target = convert(source, targetType);
                target.set("billstatus", "A");
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            return new ConvertOperationResult(targets, "No selected bill of " + args.getSourceEntityNumber() + " was found.");
        }
        return new ConvertOperationResult(targets, null);
    }

    private static DynamicObject convert(DynamicObject source, DynamicObjectType targetType) {
        DynamicObject target = new DynamicObject(targetType);
        for (DynamicProperty property : targetType.getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || "billno".equals(name) || source.getDynamicObjectType().getProperty(name) == null) {
                continue;
            }
            if (property.getEntryType() == null) {
                target.set(name, source.get(name));
                continue;
            }
            for (DynamicObject sourceRow : source.getDynamicObjectCollection(name)) {
                DynamicObject targetRow = convert(sourceRow, property.getEntryType());
                targetRow.set("srcbillentryid", sourceRow.getPkValue());
                target.getDynamicObjectCollection(name).add(targetRow);
            }
        }
        return target;
    }
}
