/*
 * Builds the query filters that limit records to the material types a line type allows, checked on
 * each record's masterid.materialtype. The line type is loaded from the cache by lineTypeId, and
 * the materialtype of every row in its materialtypeentry collection goes into one IN filter. When
 * the line type comes back null or has no rows, the returned list is empty, so the caller's query
 * gets no material-type condition.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料过滤
 */
public class MaterialHelper {

    /**
     * 按行类型允许的物料类型过滤采购信息（masterid 为物料）
     *
     * @return 过滤条件；行类型未配置物料类型时为空列表
     */
    public static List<QFilter> getQFilterByLineType(Long billTypeId, Long bizTypeId, Long lineTypeId,
                                                     String entity, boolean flag) {
        List<QFilter> filters = new ArrayList<>();
        DynamicObject lineType = BusinessDataServiceHelper.loadSingleFromCache(lineTypeId, "bd_linetype");
        if (lineType == null) {
            return filters;
        }
        List<String> materialTypes = new ArrayList<>();
        for (DynamicObject row : lineType.getDynamicObjectCollection("materialtypeentry")) {
            materialTypes.add(row.getString("materialtype"));
        }
        if (!materialTypes.isEmpty()) {
            filters.add(new QFilter("masterid.materialtype", QCP.in, materialTypes));
        }
        return filters;
    }
}
