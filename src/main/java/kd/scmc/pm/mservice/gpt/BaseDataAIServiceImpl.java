package kd.scmc.pm.mservice.gpt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.mpscmm.msbd.business.helper.BillTypeHelper;
import kd.mpscmm.msbd.business.helper.BizTypeHelper;
import kd.scmc.pm.business.helper.MaterialHelper;
import kd.scmc.pm.helper.PmDbParamServiceHelper;
import kd.scmc.pm.mservice.api.BaseDataForAIService;
import kd.scmc.pmp.business.helper.CurrencyHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 智能体查询基础数据
 */
public class BaseDataAIServiceImpl implements BaseDataForAIService{

    /**
     * Static logger that the type lookups and paged list methods use to record their parameters
     * and result counts.
     */
    private static Log log = LogFactory.getLog(BaseDataAIServiceImpl.class);
    /**
     * Material entity read by queryMaterial, which matches it on masterid, number or name.
     */
    public static final String ENTITY_MATERIAL = "bd_material";
    /**
     * Organization entity read by queryOrg; queryDefaultPurOrg and queryPurOrgList name the same
     * entity as a literal instead.
     */
    public static final String ENTITY_ORG = "bos_org";//组织

    /**
     * 入参组织
     */
    private static final String KEY_ORG = "orgId";
    /**
     * Optional input of getMaterialInvInfoAndInvQty. When present it is used as the inventory
     * organization as is, and no lookup of organization function or relation takes place.
     */
    private static final String KEY_INV_ORG_ID = "invOrgId";
    private static final String KEY_ORG_NUMBER = "orgNumber";
    private static final String KEY_ORGNAME = "orgName";
    private static final String KEY_CREATE_ORG_ID = "createOrgId";
    private static final String KEY_CREATE_ORG_NAME = "createOrgName";

    /**
     * Serves as an input key (the material master id read by queryMaterial, queryMaterialInvInfo
     * and queryMaterialInventoryQty) and as an output key. buildMaterialResult writes it as a
     * String, while queryMaterialInvInfo writes it as a Long.
     */
    private static final String KEY_MATERIALID = "materialId";

    private static final String KEY_MATERIALNUMBER = "materialNumber";

    private static final String KEY_MATERIALNAME = "materialName";

    /**
     * Output flag written by getMaterialInvInfoAndInvQty, true only when a stock row exists and
     * its base quantity does not exceed the maximum inventory quantity.
     */
    private static final String KEY_IS_RECOMMEND = "isRecommended";

    /**
     * 物料基本信息
     */
    private static final String KEY_INVENTORY_UNIT_ID = "inventoryUnitId";
    /**
     * Output keys of queryMaterialInvInfo. The five quantity keys from min to reorder batch hold
     * strings rounded to the inventory unit's precision.
     */
    private static final String KEY_INVENTORY_UNIT_NAME = "inventoryUnitName";
    private static final String KEY_MIN_INV_QTY = "minInvQty";
    private static final String KEY_MAX_INV_QTY = "maxInvQty";
    /**
     * The map key and the source column "saftyinvqty" are spelled differently, so each has to be
     * kept exactly as written.
     */
    private static final String KEY_SAFTEY_INV_QTY = "safteyInvQty";
    private static final String KEY_REORDER_POINT_QTY = "reorderPointQty";
    private static final String KEY_REORDER_BATCH_QTY = "reorderBatchQty";
    /**
     * Unlike the other inventory-rule quantities, consumption is returned as a raw BigDecimal with
     * no rounding to unit precision.
     */
    private static final String KEY_CONSUMPTION = "consumption";

    /**
     * 物料库存信息
     */
    private static final String KEY_TOTAL_QTY = "totalQty";
    /**
     * Output keys of queryMaterialInventoryQty. Each value is a decimal string rounded to the base
     * unit's precision. The "base" variants come from the summed base-quantity columns and the
     * others from the summed quantity columns.
     */
    private static final String KEY_TOTAL_BASE_QTY = "totalBaseQty";
    private static final String KEY_TOTAL_LOCK_QTY = "totalLockQty";
    private static final String KEY_TOTAL_LOCK_BASE_QTY = "totalLockBaseQty";
    /**
     * The usable quantities are computed as total minus locked, not read from a column.
     */
    private static final String KEY_TOTAL_CAN_USE_QTY = "totalCanUseQty";
    private static final String KEY_TOTAL_CAN_USE_BASE_QTY = "totalCanUseBaseQty";

    /**
     * 当前登录用户信息
     */
    private static final String KEY_EMAIL = "email";
    /**
     * Output keys of buildUser. They mix fields of the user record with values taken from the
     * current RequestContext.
     */
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";
    private static final String KEY_ACCOUNT_ID = "accountId";
    private static final String KEY_BASE_URL = "baseUrl";
    private static final String KEY_PRICE_AI_WEB_SOCKET_URL = "webSocketUrl";
    private static final String KEY_WORK_NUMBER = "workNumber";
    private static final String KEY_DEFAULTORGID = "defaultOrgId";
    /**
     * Name of the database parameter that buildUser reads to fill KEY_PRICE_AI_WEB_SOCKET_URL.
     */
    private static final String PM_PRICE_AI_URL="pm_price_ai_websocketurl";

    /**
     * 单据权限校验
     */
    private static final String  KEY_USER_ID = "userId";
    /**
     * Input keys of checkHasPermission. billNo selects the bill for the search checks and
     * checkType selects the switch case.
     */
    private static final String KEY_BILL_NO = "billNo";
    private static final String KEY_CHECK_TYPE = "checkType";

    /**
     * 租户会话信息
     */
    private static final String KEY_TENANT_SESSION_KEY = "tenantSessionKey";
    /**
     * Prefix that buildUser joins with the tenant code to form the tenantSessionKey value.
     */
    private static final String CONSTANT_KERPSESSIONID = "KERPSESSIONID";
    private static final String KEY_TENANT_ID = "tenantId";

    /**
     * 物料基础
     * @param parameter
     * @return
     * @throws Exception
     */
    @Override
    public List<Map<String, Object>> queryMaterial(Map<String, Object> parameter) throws Exception {
        // 1. 使用List存储物料信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 2. 根据materialName、materialNumber或materialId查询物料信息
        String selectFields = "id,name,number,modelnum,org,org.name,masterid as masterid";
        //使用match模糊匹配
        if (null == parameter.get(KEY_MATERIALID) && null == parameter.get(KEY_MATERIALNUMBER) && null != parameter.get(KEY_MATERIALNAME)) {
            // The name branch runs only when both the id and the number are absent, so a name sent
            // alongside either one is ignored. It uses the ORM "match" operator rather than an
            // equality test. When none of the three keys is present, no query runs and the list
            // comes back empty.
            QFilter nameFilter = new QFilter("name", "match", parameter.get("materialName"));
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_MATERIAL, selectFields, new QFilter[]{nameFilter});
            buildMaterialResult(collection, resultList);
        } else if (null != parameter.get(KEY_MATERIALID)) {
            // The id input is compared with masterid, the same field buildMaterialResult returns
            // under materialId. An id takes precedence over a number because this branch is tested
            // first.
            QFilter idFilter = new QFilter("masterid",QCP.equals,parameter.get("materialId"));
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_MATERIAL, selectFields, new QFilter[]{idFilter});
            buildMaterialResult(collection, resultList);
        } else if (null != parameter.get(KEY_MATERIALNUMBER)) {
            QFilter numberFilter = new QFilter("number", QCP.equals, parameter.get(KEY_MATERIALNUMBER));
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_MATERIAL, selectFields, new QFilter[]{numberFilter});
            buildMaterialResult(collection, resultList);
        }
        // Every matching row from whichever branch ran has been appended by buildMaterialResult.
        // The method sets no row limit, so a broad name match can return many entries.
        return resultList;
    }



    /**
     * 组织查询
     *
     * @return
     */
    @Override
    public List<Map<String, Object>> queryOrg(Map<String, Object> parameter) {
        // 1. 使用List存储组织信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        String selectFields = "id,name,number";
        // Branch order sets the precedence. With no org criteria at all, the session organization
        // is looked up, which yields at most that one org. A name alone gives a contains match.
        // orgId wins over orgNumber, and a name sent together with an id or a number is ignored.
        if (null == parameter.get("orgId") && null == parameter.get("orgNumber") && null == parameter.get("orgName")) {
            Long orgid = RequestContext.get().getOrgId();
            QFilter idFilter = new QFilter("id", QCP.equals, orgid);
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_ORG, selectFields, new QFilter[]{idFilter});
            buildOrgResult(collection, resultList);
        } else if (null == parameter.get("orgId") && null == parameter.get("orgNumber")) {
            //使用模糊匹配
            QFilter nameFilter = new QFilter("name", QCP.like, "%" + parameter.get("orgName") + "%");
            // The name is wrapped as a contains pattern, so "East" becomes "%East%" and matches
            // any organization whose name includes that text.
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_ORG, selectFields, new QFilter[]{nameFilter});
            buildOrgResult(collection, resultList);
        } else if (null != parameter.get("orgId")) {
            QFilter idFilter = new QFilter("id", QCP.equals, parameter.get("orgId"));
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_ORG, selectFields, new QFilter[]{idFilter});
            buildOrgResult(collection, resultList);
        } else if (null != parameter.get("orgNumber")) {
            QFilter numberFilter = new QFilter("number", QCP.equals, parameter.get("orgNumber"));
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_ORG, selectFields, new QFilter[]{numberFilter});
            buildOrgResult(collection, resultList);
        }
        return resultList;
    }

    /**
     * 根据源组织获取目标组织
     *
     * @param parameter
     * @return
     * @throws Exception
     */
    @Override
    public List<Map<String, Object>> getOrgRelation(Map<String, Object> parameter) throws Exception {
        // 1. 使用List存储组织关系信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 方向
        Map<String, Object> result = getOrgRelationMap((Long) parameter.get("orgId"), (String) parameter.get("fromViewType"), (String) parameter.get("toViewType"), "toorg");
        // The orgId entry must be a Long because of the cast. The view types are passed through
        // and the direction is fixed to "toorg". A null orgId gives an empty map and so an empty
        // list. Otherwise the list is the relation service's "data" entry as returned, and
        // getMaterialInvInfoAndInvQty reads orgId and isDefault from its entries.
        if (result != null && !result.isEmpty()) {
            resultList = (List<Map<String, Object>>) result.get("data");
        }
        return resultList;
    }

    /**
     * 查询工厂物料基本信息
     *
     * @return
     */
    @Override
    public List<Map<String, Object>> queryMaterialInvInfo(Map<String, Object> parameter) throws Exception {
        // 1. 使用List存储物料信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Both the material master id and the creating organization are required. Without either
        // one, the method returns an empty list and does not query. The two filters are combined
        // with AND.
        if (null != parameter.get(KEY_MATERIALID) && null != parameter.get(KEY_CREATE_ORG_ID)) {
            QFilter idFilter = new QFilter("masterid", QCP.equals, parameter.get("materialId"));
            QFilter orgFilter = new QFilter("createorg", QCP.equals, parameter.get("createOrgId"));
            // 物料id和工厂
            DynamicObjectCollection collection = QueryServiceHelper.query("bd_materialinventoryinfo", "masterid as materialid,masterid.name  as materialname, masterid.number  as materialnumber," +
                    " createorg as createorgid,createorg.name as createorgname," +
                    "inventoryunit as inventoryunitid, inventoryunit.name as inventoryunit, " +
                    "inventoryunit.precision as unitprecision,mininvqty,maxinvqty,saftyinvqty,reorderpointqty,reorderbatchqty,consumption", new QFilter[]{idFilter.and(orgFilter)});
            // Precision starts at 0 and is replaced by the inventory unit's precision only when a
            // row exists. Only the first returned row is turned into a result, so the list holds
            // at most one map.
            int unitprecision = 0;
            if (null != collection && !collection.isEmpty()) {
                // 2. 构建物料信息
                DynamicObject dynamicObject = collection.get(0);
                Map<String, Object> result = new HashMap<>(16);
                unitprecision = dynamicObject.getInt("unitprecision");
                result.put(KEY_MATERIALID, dynamicObject.getLong("materialid"));
                result.put(KEY_MATERIALNAME, dynamicObject.get("materialname"));
                result.put(KEY_MATERIALNUMBER, dynamicObject.get("materialnumber"));
                result.put(KEY_CREATE_ORG_ID, dynamicObject.getLong("createorgid"));
                result.put(KEY_CREATE_ORG_NAME, dynamicObject.get("createorgname"));
                result.put(KEY_INVENTORY_UNIT_ID, dynamicObject.getLong("inventoryunitid"));
                result.put(KEY_INVENTORY_UNIT_NAME, dynamicObject.get("inventoryunit"));
                // Quantities are rounded half up to the unit precision and stored as strings. For
                // example, precision 2 turns 3.456 into "3.46", and precision 0 turns 7.5 into
                // "8". getMaterialInvInfoAndInvQty parses maxInvQty back with new BigDecimal.
                result.put(KEY_MIN_INV_QTY, dynamicObject.getBigDecimal("mininvqty").setScale(unitprecision, RoundingMode.HALF_UP).toString());
                result.put(KEY_MAX_INV_QTY, dynamicObject.getBigDecimal("maxinvqty").setScale(unitprecision, RoundingMode.HALF_UP).toString());
                result.put(KEY_SAFTEY_INV_QTY, dynamicObject.getBigDecimal("saftyinvqty").setScale(unitprecision, RoundingMode.HALF_UP).toString());
                result.put(KEY_REORDER_POINT_QTY, dynamicObject.getBigDecimal("reorderpointqty").setScale(unitprecision, RoundingMode.HALF_UP).toString());
                result.put(KEY_REORDER_BATCH_QTY, dynamicObject.getBigDecimal("reorderbatchqty").setScale(unitprecision, RoundingMode.HALF_UP).toString());
                // Consumption is stored unrounded as a BigDecimal, so it does not follow the
                // string format of the fields above it.
                result.put(KEY_CONSUMPTION, dynamicObject.getBigDecimal("consumption"));

                resultList.add(result);
            }
        }
        return resultList;
    }

    /**
     * 查询物料库存数量
     *
     * @return
     */
    @Override
    public List<Map<String, Object>> queryMaterialInventoryQty(Map<String, Object> parameter) throws Exception {
        // 1. 使用List存储物料库存数量信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Sums the balance rows per material, organization and base unit, so a material held under
        // two base units yields two rows. Because of the left join, a summed column can come back
        // null, and such values are replaced with zero below.
        String serviceSql = "SELECT fmaterialid as materialid, forgid as orgid , sum(fbaseqty) as totalbaseqty, sum(fqty) as totalqty ,sum(flockbaseqty) as totallockbaseqty ,sum(flockqty) as totallockqty, fbaseunitid as baseunitid  FROM " +
                " t_im_inv_realbalance realbalance " +
                " left join  t_im_inv_realbalance_a  a on a.fid = realbalance.fid " +
                "  WHERE realbalance.forgid = ? and realbalance.fmaterialid= ? " +
                " group by fmaterialid,forgid,fbaseunitid";
        // The order must match the placeholders: organization first (read from createOrgId), then
        // material. The SQL uses the parameters themselves and never builds these values into its
        // text.
        Object[] param = new Object[]{parameter.get(KEY_CREATE_ORG_ID), parameter.get(KEY_MATERIALID)};
        // try-with-resources closes the DataSet once the rows have been iterated, including when
        // an exception leaves the loop early.
        try (DataSet rowSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("SCM"), serviceSql, param)) {
            for (Row row : rowSet) {
                //物料id,组织,可用数量,可用基本数量,锁定数量,锁定基本数量
                Map<String, Object> result = new HashMap<>();
                // Null sums become zero so that the subtraction and setScale below always work on
                // values.
                BigDecimal totalbaseqty = row.getBigDecimal("totalbaseqty") != null ? row.getBigDecimal("totalbaseqty") : BigDecimal.ZERO;
                BigDecimal totallockbaseqty = row.getBigDecimal("totallockbaseqty") != null ? row.getBigDecimal("totallockbaseqty") : BigDecimal.ZERO;
                BigDecimal totalqty = row.getBigDecimal("totalqty") != null ? row.getBigDecimal("totalqty") : BigDecimal.ZERO;
                BigDecimal totallockqty = row.getBigDecimal("totallockqty") != null ? row.getBigDecimal("totallockqty") : BigDecimal.ZERO;
                Long baseunitid = row.getLong("baseunitid");
                //缓存加载
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(baseunitid, "bd_measureunits");
                int precision = 0;
                // Precision comes from the base unit record loaded from cache. When the unit id or
                // the record is missing, precision stays 0 and every quantity is rounded to a
                // whole number. The same precision is applied to both the unit and the base-unit
                // figures.
                if (null != baseunitid && null != dynamicObject) {
                    precision = dynamicObject.getInt("precision");
                }
                result.put(KEY_MATERIALID, row.get("materialid"));
                result.put(KEY_ORG, row.get("orgid"));
                result.put(KEY_TOTAL_QTY, totalqty.setScale(precision, RoundingMode.HALF_UP).toString());
                result.put(KEY_TOTAL_BASE_QTY, totalbaseqty.setScale(precision, RoundingMode.HALF_UP).toString());
                result.put(KEY_TOTAL_LOCK_QTY, totallockqty.setScale(precision, RoundingMode.HALF_UP).toString());
                result.put(KEY_TOTAL_LOCK_BASE_QTY, totallockbaseqty.setScale(precision, RoundingMode.HALF_UP).toString());

                // The usable quantity is total minus locked, rounded half up after the
                // subtraction. With totalqty 10.5, lock 3.25 and precision 1, the difference is
                // 7.25, which becomes "7.3".
                result.put(KEY_TOTAL_CAN_USE_QTY, totalqty.subtract(totallockqty).setScale(precision, RoundingMode.HALF_UP).toString());
                result.put(KEY_TOTAL_CAN_USE_BASE_QTY, totalbaseqty.subtract(totallockbaseqty).setScale(precision, RoundingMode.HALF_UP).toString());

                // One map is added per grouped row, carrying the material and organization ids as
                // the query returned them.
                resultList.add(result);
            }
        }
        return resultList;
    }

    /**
     * 是否推荐，通过库存规则和工厂库存数量
     *
     * @return
     */
    @Override
    public List<Map<String, Object>> getMaterialInvInfoAndInvQty(Map<String, Object> parameter) throws Exception {
        // 1. 使用List存储物料基本信息和库存信息信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 2. 使用map逐个存储物料基本信息和库存信息信息
        Map<String, Object> result = new HashMap<>(2);
        // orgId comes from the input, where it must be a Long, or else from the session. If it is
        // still null, the method returns an empty list before doing any lookup.
        Long orgId = null;
        Long invOrgId = null;

        if (null != parameter.get(KEY_ORG)) {
            orgId = (Long) parameter.get(KEY_ORG);
        } else {
            orgId = RequestContext.get().getOrgId();
        }
        if(orgId == null){
            return resultList;
        }
        // A supplied inventory organization skips both the function check and the relation lookup.
        if (null != parameter.get(KEY_INV_ORG_ID)) {
            invOrgId = (Long) parameter.get(KEY_INV_ORG_ID);
        }
        // The material id is not checked here. It is passed as is to both queries through
        // invInfoRequest.
        Long materialId = (Long) parameter.get(KEY_MATERIALID);
        Map<String, Object> invInfoRequest = new HashMap<>();
        // 2、判断当前组织是否具有库存职能，如果是则直接作为库存组织；
        boolean isInventory = OrgUnitServiceHelper.checkOrgFunction(orgId, "05");
        // When orgId has the organization function "05" and no inventory organization was
        // supplied, orgId itself becomes the inventory organization. Otherwise the relation lookup
        // below runs from view type "02" to "05".
        if (isInventory && invOrgId == null) {
            invOrgId = orgId;
        }else if(invOrgId == null){
            // 3、通过库存组织关系找到库存组织；
            Map<String, Object> resultRelation = getOrgRelationMap(orgId,"02","05", "toorg");
            // An empty map ends the call with an empty list. A map without a "data" list leaves
            // invOrgId null, and the guard below then returns the empty list.
            if(resultRelation.isEmpty()){
                return resultList;
            }
            List<Map<String, Object>> relationList = (List<Map<String, Object>>)resultRelation.get("data");
            // 库存组织--》默认组织
            if(relationList != null && !relationList.isEmpty()){
                //默认第一个为库存组织
                invOrgId = (Long) relationList.get(0).get("orgId");
                // The loop starts from the first relation. Each entry that equals orgId or is
                // marked default overwrites invOrgId, so the last such entry wins. With [A, B
                // default, C] and orgId X, the result is B. With [A default, B default], it is B.
                // If no entry qualifies, A is kept. isDefault is unboxed, so each entry must carry
                // it.
                for (int i = 0; i < relationList.size(); i++) {
                    Long orgIdNew = (Long) relationList.get(i).get("orgId");
                    Boolean isDefault = (Boolean) relationList.get(i).get("isDefault");
                    // 当前组织=默认组织
                    if(orgId.equals(orgIdNew)){
                        invOrgId = orgIdNew;
                    }
                    // 若不存在当前组织，默认库存设置为“是” 取“是”状态的库存组织；
                    if(isDefault && !orgId.equals(orgIdNew)){
                        invOrgId = orgIdNew;
                    }
                }
            }
        }
        // 4、调用查询物料库存信息信息，查询计量单位信息和最大库存数；
        if(invOrgId == null){
            // Without an inventory organization, no quantity comparison is possible, so the list
            // stays empty.
            return resultList;
        }
        // One request map serves both queries, because queryMaterialInvInfo and
        // queryMaterialInventoryQty read the same createOrgId and materialId keys.
        invInfoRequest.put("createOrgId",invOrgId);
        invInfoRequest.put("materialId",materialId);
        List<Map<String, Object>> invInfo = queryMaterialInvInfo(invInfoRequest);
        // maxInvQty stays null when no inventory-rule row exists, which leaves the recommendation
        // below without an upper bound.
        BigDecimal maxInvQty = null;
        BigDecimal totalbaseqty= null;
        if(!invInfo.isEmpty()){
            result.put("inventoryResult",invInfo.get(0));
            // The stored value is the rounded string from queryMaterialInvInfo, so it is parsed
            // back into a BigDecimal for the comparison.
            maxInvQty =  invInfo.get(0).get("maxInvQty") == null ? BigDecimal.ZERO : new BigDecimal(invInfo.get(0).get("maxInvQty").toString());
        }

        // 5、调用查询物料数量最小计量单位数量；
        List<Map<String, Object>> invQtyInfo = queryMaterialInventoryQty(invInfoRequest);
        // The flag stays false when no stock row is found, whatever the inventory rules say.
        Boolean isrecommended = false;
        if(!invQtyInfo.isEmpty()){
            result.put("inventoryQtyResult",invQtyInfo.get(0));
            // Only the first grouped stock row is used. If the material is held under several base
            // units, the other rows do not affect the result.
            totalbaseqty =  invQtyInfo.get(0).get("totalBaseQty") == null ? BigDecimal.ZERO : new BigDecimal(invQtyInfo.get(0).get("totalBaseQty").toString());

            // 6、有库存记录时推荐，库存基本数量超过最大库存数时不推荐；
            isrecommended=true;
            // compareTo ignores scale. With maxInvQty "100.00" and totalBaseQty "120", the result
            // is 1 and the flag turns false. At exactly 100, the flag stays true. A maximum of "0"
            // with any positive stock gives false.
            if( maxInvQty != null && totalbaseqty != null && totalbaseqty.compareTo(maxInvQty) > 0){
                isrecommended= false;
            }

        }
        // 7、返回推荐是否
        result.put(KEY_IS_RECOMMEND,isrecommended);
        // The single result map holds inventoryResult and inventoryQtyResult only when their
        // queries found rows, and it always holds isRecommended.
        resultList.add(result);
        return resultList;
    }

    /**
     * 查询采购申请、采购订单，判断是否拥有权限
     * @param parameter
     * @return
     */
    @Override
    public List<Map<String, Object>> checkHasPermission(Map<String, Object> parameter) {
        // 1. 使用List存储当前用户是否有权限
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 2. 使用map单独存储权限
        Map<String, Object> result = new HashMap<>(2);
        // userId is optional. orgId comes from the input or the session, and only the save check
        // uses it, because the search checks use the bill's own organization.
        Long userId= null;Long orgId = null;
        if(null != parameter.get("userId")){
            userId = (Long) parameter.get("userId");
        }
        if(null != parameter.get("orgId")){
            orgId = (Long) parameter.get("orgId");
        }else {
            orgId =  RequestContext.get().getOrgId();
        }
        if(userId == null){
            result.put("hasPermission",0);
        }
        // checkType picks the case. Any value not listed falls to the default case, which yields
        // 0.
        String billType = (String) parameter.get(KEY_CHECK_TYPE);


        // 判断权限还是以操作组织为依据
        QFilter filter = new QFilter("billno", QCP.equals, parameter.get(KEY_BILL_NO));
        // Every case ends with break, so no case falls through into the next one. Each case writes
        // its own hasPermission value into the single result map.
        switch (billType) {
            case "applybill_search":
                // 采购申请单_查询
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("pm_purapplybill", "billno,org", new QFilter[]{filter});
                // The search case first looks up the requisition by billNo with queryOne. A
                // missing bill, or a bill without an organization, gives 0.
                if (dynamicObject == null) {
                    result.put("hasPermission",0);
                }
                if (dynamicObject != null && dynamicObject.get("org") != null) {
                    // 读取出对应的组织判断是否有此权限
                    long org = (long) dynamicObject.get("org");
                    // The check runs against the bill's organization, not the caller's orgId, for
                    // app "pm" and entity pm_purapplybill. The int result is stored as returned.
                    int hasPermission = PermissionServiceHelper.checkPermission(userId, org, "02", "pm", "pm_purapplybill", "47150e89000000ac");
                    result.put("hasPermission",hasPermission);
                    break;
                }else{
                    result.put("hasPermission",0);
                    break;
                }
            // The save case needs no bill. It checks the caller's or the session's organization,
            // using a different permission item from the search case.
            case "applybill_save":
                // 采购申请单_创建
                int hasPermission = PermissionServiceHelper.checkPermission(userId, orgId, "02", "pm", "pm_purapplybill", "47156aff000000ac");
                result.put("hasPermission",hasPermission);
                break;
            // This case works like the requisition search but reads pm_purorderbill, and it checks
            // the order's own organization.
            case "orderbill_search":
                // 采购订单单_查询
                DynamicObject orderObject = QueryServiceHelper.queryOne("pm_purorderbill", "billno,org", new QFilter[]{filter});
                if (orderObject == null) {
                    result.put("hasPermission",0);
                }
                if (orderObject != null && orderObject.get("org") != null) {
                    // 读取出对应的组织判断是否有此权限
                    long org = (long) orderObject.get("org");
                    int hasPermissionOrder = PermissionServiceHelper.checkPermission(userId, org, "02", "pm", "pm_purorderbill", "47150e89000000ac");
                    result.put("hasPermission",hasPermissionOrder);
                    break;
                }else{
                    result.put("hasPermission",0);
                    break;
                }
            default:
                // An unknown checkType is reported as no permission.
                result.put("hasPermission",0);
                break;

        }
        // The caller always gets a single-element list holding the map with hasPermission.
        resultList.add(result);
        return resultList;
    }

    /**
     * 根据源组织获取目标组织
     *
     * @param org
     * @param fromViewType
     * @param toViewType
     * @param directViewType
     * @return
     */
    private Map<String, Object> getOrgRelationMap(Long org, String fromViewType, String toViewType, String directViewType) {
        OrgRelationParam param = null;
        // A null organization returns an empty map without calling the relation service, and both
        // callers treat that as "no relation found".
        if (org == null) {
            return new HashMap<>();
        } else {
            param = getOrgRelationParam(org, fromViewType, toViewType, directViewType);
        }
        // The parameter object carries all four arguments, and the service's answer is returned
        // unchanged.
        return OrgUnitServiceHelper.getOrgRelation(param);
    }

    /**
     * 查询采购业务类型
     *
     * @param formId
     * @param billTypeId
     * @return List<Map<String, Object>>
     */
    @Override
    public List<Map<String, Object>> queryPmBizTypes(String formId, Long billTypeId) {
        // Lists the business types configured in the bill-type parameter for formId and
        // billTypeId. The configured ids come from getBizTypeIdsWithIsDefault, and each id is then
        // loaded from cache for its number and name.
        log.info("查询业务类型: formId={}, billTypeId={}", formId, billTypeId);

        // 查询单据类型参数配置，并且获取对应的业务类型
        List<Map<String, Object>> bizTypeIds =
                getBizTypeIdsWithIsDefault(formId, billTypeId);
        // The result is empty when the bill-type parameter is missing or has no usable
        // business-type rows.
        if (bizTypeIds.isEmpty()) {
            log.warn("未找到业务类型: formId={}, billTypeId={}", formId, billTypeId);
            return new ArrayList<>();
        }
        log.info("查询到业务类型ID数量: {}", bizTypeIds.size());
        // 循环查询完整的业务类型信息
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> bizTypeIdWithIsDefault : bizTypeIds) {
            // The default flag comes from the parameter row, not from the business-type record.
            // Ids with no cached record are skipped with a warning, so the result can be shorter
            // than bizTypeIds.
            Long bizTypeId = (Long) bizTypeIdWithIsDefault.get("id");
            DynamicObject bizType = BusinessDataServiceHelper.loadSingleFromCache(bizTypeId, "bd_biztype");
            if (bizType != null) {
                Map<String, Object> dto = new HashMap<>();
                dto.put("id", bizType.getPkValue());
                dto.put("number", bizType.getString("number"));
                dto.put("name", bizType.getString("name"));
                dto.put("isDefault", bizTypeIdWithIsDefault.get("isdefault"));
                result.add(dto);
            } else {
                log.warn("未找到业务类型详情: bizTypeId={}", bizTypeId);
            }
        }
        log.info("查询到业务类型数量: {}", result.size());
        return result;
    }

    /**
     * 查询单据类型参数中配置的业务类型列表
     *
     * @param formId 动态表单Id
     * @return
     */
    private List<Map<String, Object>> getBizTypeIdsWithIsDefault(
            String formId, Long billTypeId) {
        // A null billTypeId is passed as 0. A missing parameter object is treated like one with no
        // entry rows.
        DynamicObject typeParam = (DynamicObject) SystemParamServiceHelper.
                getBillTypeParameter(formId, "pm_billtypeparameter", billTypeId == null ? 0 : billTypeId);
        DynamicObjectCollection paramBizTypes = typeParam == null ? null :
                typeParam.getDynamicObjectCollection("entryentity");
        List<Map<String, Object>> bizTypes = new ArrayList<>(16);
        if (paramBizTypes == null || paramBizTypes.size() == 0) {
            return bizTypes;
        }
        for (DynamicObject paramBizType : paramBizTypes) {
            // Rows whose business type is unset or has id 0 are skipped, so only real ids reach
            // queryPmBizTypes.
            if (paramBizType.get("biztypenumber_id") == null ||
                    paramBizType.getLong("biztypenumber_id") == 0L) {
                continue;
            }
            Map<String, Object> bizType = new HashMap<>();
            bizType.put("id", paramBizType.getLong("biztypenumber_id"));
            // Each entry keeps the row's lowercase "isdefault" key, which queryPmBizTypes copies
            // into "isDefault".
            bizType.put("isdefault", paramBizType.getBoolean("isdefault"));
            bizTypes.add(bizType);
        }

        return bizTypes;
    }

    /**
     * 根据源组织获取目标组织
     *
     * @param org
     * @param fromViewType
     * @param toViewType
     * @param directViewType 获取
     * @return
     */
    private OrgRelationParam getOrgRelationParam(Long org, String fromViewType, String toViewType, String directViewType) {
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(org);
        param.setFromViewType(fromViewType);
        param.setToViewType(toViewType);
        // The direction is set only for "fromorg" or "toorg", and any other value leaves it unset.
        // Every caller in this class passes "toorg".
        if ("fromorg".equals(directViewType)) {
            param.setDirectViewType("fromorg");
        } else if ("toorg".equals(directViewType)) {
            param.setDirectViewType("toorg");
        }
        return param;
    }

    /**
     * 构建 组织查询返回结果
     *
     * @param collection
     * @param resultList
     */
    private void buildOrgResult(DynamicObjectCollection collection, List<Map<String, Object>> resultList) {
        // Appends one map per row to the caller's list. The ids are kept in their queried types,
        // unlike buildMaterialResult, which turns them into strings.
        for (DynamicObject dynamicObject : collection) {
            // 2. 使用map逐个存储组织信息信息
            Map<String, Object> result = new HashMap<>();
            result.put("orgId", dynamicObject.get("id"));
            result.put("orgName", dynamicObject.get("name"));
            result.put("orgNumber", dynamicObject.get("number"));
            resultList.add(result);
        }
    }

    /**
     * 构建 物料查询返回结果
     *
     * @param collection
     * @param resultList
     */
    private void buildMaterialResult(DynamicObjectCollection collection, List<Map<String, Object>> resultList) {
        for (DynamicObject dynamicObject : collection) {
            // 2. 使用map逐个存储物料信息
            Map<String, Object> result = new HashMap<>();
            // The id and org values go through String.valueOf, so a null value becomes the text
            // "null". materialId holds masterid, the field that queryMaterial's id branch filters
            // on.
            result.put(KEY_MATERIALID, String.valueOf(dynamicObject.get("masterid")));
            result.put(KEY_MATERIALNAME, dynamicObject.get("name"));
            result.put(KEY_MATERIALNUMBER, dynamicObject.get("number"));
            result.put("modelNum", dynamicObject.getString("modelnum"));
            result.put(KEY_ORG, String.valueOf(dynamicObject.get("org")));
            result.put("orgName",dynamicObject.get("org.name"));
            // 4. 添加到列表中
            resultList.add(result);
        }
    }

    /**
     * 查询用户信息
     * @return
     */
    @Override
    public List<Map<String, Object>> getUserInfo(Map<String, Object> params) {
        // 1. 使用List存储用户信息
        List<Map<String, Object>> resultList = new ArrayList<>();
        // 2. 使用map存储用户信息
        Map<String, Object> userResultDTO = new HashMap<>();

        String selectFields = "id,name,number,phone,username,email";
        // The user is always the one in the current request context, and the params argument is
        // not read. The queryOne result goes straight to buildUser.
        long userId = RequestContext.get().getCurrUserId();
        QFilter idFilter = new QFilter("id", QCP.equals, userId);
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", selectFields, new QFilter[]{idFilter});

        buildUser(userResultDTO, user);
        resultList.add(userResultDTO);

        return resultList;
    }

    /**
     * 构建用户信息
     * @param userResultDTO
     * @param user
     */
    private void buildUser(Map<String, Object> userResultDTO, DynamicObject user) {
        // The user record supplies these fields: phone is returned under mobile, number under
        // workNumber, and id as a string. The remaining values come from the request context and
        // URL service.
        userResultDTO.put(KEY_EMAIL, user.getString("email"));
        userResultDTO.put(KEY_MOBILE, user.getString("phone"));
        userResultDTO.put(KEY_USERNAME, user.getString("username"));
        userResultDTO.put(KEY_NAME, user.getString("name"));
        userResultDTO.put(KEY_WORK_NUMBER, user.getString("number"));
        userResultDTO.put(KEY_ID, user.getString("id"));
        userResultDTO.put(KEY_DEFAULTORGID, RequestContext.get().getOrgId());
        userResultDTO.put(KEY_ACCOUNT_ID, RequestContext.get().getAccountId());
        userResultDTO.put(KEY_BASE_URL, UrlService.getDomainContextUrl());
        // The tenant session key is the fixed prefix followed by the tenant code, so tenant code
        // "abc" gives "KERPSESSIONIDabc".
        userResultDTO.put(KEY_TENANT_SESSION_KEY, CONSTANT_KERPSESSIONID + RequestContext.get().getTenantCode());
        userResultDTO.put(KEY_TENANT_ID, RequestContext.get().getTenantId());
        //从数据库获取询价智能体WebSocket URL
        String priceAiUrl = PmDbParamServiceHelper.getValue(PM_PRICE_AI_URL);
        // The WebSocket URL is read from the database parameter on every call and stored as read.
        userResultDTO.put(KEY_PRICE_AI_WEB_SOCKET_URL, priceAiUrl);

    }

    /**
     * 查询默认采购组织
     * 遍历查询采购组织，默认选择当前登录的组织
     *
     * @return
     */
    @Override
    public Map<String, Object> queryDefaultPurOrg() throws Exception {
        // 使用map存储采购组织信息
        Map<String, Object> purOrgInfo = new HashMap<>(8);

        // Without a request context, the current organization becomes 0, which is then looked up
        // in the permitted list like any other id.
        long currentOrgId = RequestContext.get() == null ? 0L: RequestContext.get().getOrgId();

        //查询有权限的采购组织，包含当前登录组织时取当前组织，否则取第一个
        List<Long> hasPermissionOrgIds = this.getHasPermissionOrgIds("pm_purorderbill",
                OrgViewTypeEnum.IS_PURCHASE.getViewType());
        // Unlike queryPurOrgList, which returns an empty page, this method throws
        // IllegalArgumentException with a localized message when the user has no permitted
        // purchase organization.
        if(hasPermissionOrgIds == null || hasPermissionOrgIds.isEmpty()){
            log.warn("用户没有可用的采购组织权限");
            throw new IllegalArgumentException(ResManager.loadKDString("没有可用的采购组织。", "BaseDataAIServiceImpl_1", "scmc-pm-mservice"));
        }

        // 取默认采购组织ID：优先使用当前登录的组织，如果不在列表中则取第一个
        Long defaultPurOrgId = hasPermissionOrgIds.contains(currentOrgId) ? Long.valueOf(currentOrgId) : hasPermissionOrgIds.get(0);

        // currentOrgId is autoboxed for contains. With permitted ids [101, 205], current org 205
        // is chosen as is, while current org 300 falls back to 101, the first id in the order that
        // getHasPermissionOrgIds kept.
        log.info("确定默认采购组织: orgId={}, 当前登录orgId={}", defaultPurOrgId, currentOrgId);

        // 查询组织详情
        DynamicObject purOrg = BusinessDataServiceHelper.loadSingle("bos_org",
                "id,number,name", new QFilter[]{new QFilter("id", QCP.equals, defaultPurOrgId)});
        // A missing organization record is only logged, so the caller then receives an empty map
        // instead of an exception.
        if (purOrg != null) {
            purOrgInfo.put("id", purOrg.getPkValue());
            purOrgInfo.put("number", purOrg.getString("number"));
            purOrgInfo.put("name", purOrg.getString("name"));
            log.info("查询到采购组织: id={}, number={}, name={}",
                    purOrg.getPkValue(), purOrg.getString("number"), purOrg.getString("name"));
        } else {
            log.warn("未找到采购组织: orgId={}", defaultPurOrgId);
        }
        return purOrgInfo;
    }

    /**
     * 分页查询采购组织列表
     * 支持按编码和名称模糊搜索
     *
     * @param pageIndex 页码（从0开始）
     * @param pageSize  每页大小
     * @param number    展示的采购组织编码
     * @param name      展示的采购组织名称
     * @return 采购组织列表信息
     */
    @Override
    public Map<String, Object> queryPurOrgList(Integer pageIndex, Integer pageSize, String number, String name) throws Exception {
        // 参数校验和默认值处理
        if (pageIndex == null || pageIndex < 0) {
            // A null or negative page index becomes 0, and a null, zero or negative page size
            // becomes 20. The normalized values are echoed back in the result.
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 处理可选参数：如果为空字符串或纯空格，视为不存在
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        // Whitespace-only codes and names count as absent. When present, they are trimmed before
        // being used in a filter.
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询采购组织: pageIndex={}, pageSize={}, number={}, name={}", pageIndex, pageSize, number, name);

        // 查询有权限的采购组织ID列表
        List<Long> hasPermissionOrgIds = this.getHasPermissionOrgIds("pm_purorderbill",
                OrgViewTypeEnum.IS_PURCHASE.getViewType());

        // With no permitted organizations, an empty page with totalCount 0 is returned without
        // querying the organization entity.
        if (hasPermissionOrgIds == null || hasPermissionOrgIds.isEmpty()) {
            log.warn("用户没有可用的采购组织权限");
            Map<String, Object> result = new HashMap<>();
            result.put("list", new ArrayList<>());
            result.put("totalCount", 0);
            result.put("pageIndex", pageIndex);
            result.put("pageSize", pageSize);
            return result;
        }

        log.info("有权限的采购组织数量: {}", hasPermissionOrgIds.size());

        // 构建查询条件
        List<QFilter> filterList = new ArrayList<>();
        // Results are limited to permitted organization ids. Number and name become contains
        // patterns combined with AND, so " 10 " becomes "%10%".
        filterList.add(new QFilter("id", QCP.in, hasPermissionOrgIds));
        if (hasNumberFilter) {
            // 编码前后模糊查询
            filterList.add(new QFilter("number", QCP.like, "%" + number.trim() + "%"));
        }
        if (hasNameFilter) {
            // 名称前后模糊查询
            filterList.add(new QFilter("name", QCP.like, "%" + name.trim() + "%"));
        }

        // 分页查询采购组织
        DynamicObject[] orgArray = BusinessDataServiceHelper.load("bos_org", "id,number,name",
                filterList.toArray(new QFilter[0]), null, pageIndex, pageSize);

        // 构建返回结果
        List<Map<String, Object>> orgList = new ArrayList<>();
        // No sort field is passed to the paged load, unlike the other list methods, which order by
        // id. Each loaded row is reduced to its id, number and name.
        if (orgArray != null && orgArray.length > 0) {
            for (DynamicObject org : orgArray) {
                Map<String, Object> orgInfo = new HashMap<>();
                orgInfo.put("id", org.getPkValue());
                orgInfo.put("number", org.getString("number"));
                orgInfo.put("name", org.getString("name"));
                orgList.add(orgInfo);
            }
        }

        log.info("查询到采购组织数量: {}", orgList.size());

        // 返回结果，包含总数信息
        Map<String, Object> result = new HashMap<>();
        result.put("list", orgList);
        // totalCount comes from a second, unpaged query with the same filters, so it counts every
        // match. With 45 matches and pageSize 20, the list holds at most 20 entries while
        // totalCount is 45.
        result.put("totalCount", QueryServiceHelper.query("bos_org", "id", filterList.toArray(new QFilter[0])).size());
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);

        return result;
    }

    /**
     * 查询采购业务类型下的行类型列表
     * 根据 bizTypeId 展示对应的行类型列表信息
     *
     * @param bizTypeId 采购业务类型ID（必填）
     * @param pageIndex 页码（从0开始）
     * @param pageSize 每页大小
     * @param number 展示的行类型编码
     * @param name 展示的行类型名称
     * @return 行类型列表信息，包含每行对应的默认标记
     */
    @Override
    public Map<String, Object> queryPmLineTypeList(Long bizTypeId, Integer pageIndex,
                                                    Integer pageSize, String number, String name) throws Exception {
        // 参数校验
        if (bizTypeId == null) {
            // A business type is required. The exception is thrown before any paging defaults are
            // applied or any query runs.
            throw new IllegalArgumentException(ResManager.loadKDString("业务类型ID不能为空。", "BaseDataAIServiceImpl_2", "scmc-pm-mservice"));
        }

        // 参数校验和默认值处理
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        // The paging defaults match the other list methods: index 0 and size 20 when a value is
        // missing or out of range.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 处理可选参数：如果为空字符串或纯空格，视为不存在
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询行类型: bizTypeId={}, pageIndex={}, pageSize={}, number={}, name={}",
                bizTypeId, pageIndex, pageSize, number, name);

        // 通过BizTypeHelper获取默认行类型
        DynamicObject defaultLineType = BizTypeHelper.getDefaultLineTypeObject(bizTypeId);
        // The default line type's id is used to flag rows and is returned even when the page is
        // empty. It stays null when the business type has no default.
        Long defaultLineTypeId = null;
        if (defaultLineType != null) {
            defaultLineTypeId = (Long) defaultLineType.getPkValue();
        }

        // 查询业务类型配置的所有行类型
        List<Long> lineTypeIds = BizTypeHelper.getAllLineTypes(bizTypeId);

        // When no line types are configured for the business type, an empty page is returned,
        // still carrying defaultLineTypeId.
        if (lineTypeIds == null || lineTypeIds.isEmpty()) {
            log.warn("未找到业务类型下的行类型: bizTypeId={}", bizTypeId);

            //返回结果，包含总数信息
            Map<String, Object> result = new HashMap<>(8);
            result.put("list", new ArrayList<>());
            result.put("defaultLineTypeId", defaultLineTypeId);
            result.put("totalCount", 0);
            result.put("pageIndex", pageIndex);
            result.put("pageSize", pageSize);
            return result;
        }

        // 使用 lineTypeIds 构建查询过滤条件
        List<QFilter> filters = new ArrayList<>();
        // Only configured and enabled line types are listed. Code and name use prefix patterns
        // here, so "Std" becomes "Std%" and matches "Standard" but not "NonStd".
        filters.add(new QFilter("id", QCP.in, lineTypeIds));
        filters.add(new QFilter("enable", QCP.equals, "1"));
        if (hasNumberFilter) {
            // 编码前缀模糊查询
            filters.add(new QFilter("number", QCP.like, number.trim() + "%"));
        }
        if (hasNameFilter) {
            // 名称前缀模糊查询
            filters.add(new QFilter("name", QCP.like, name.trim() + "%"));
        }

        // 分页查询行类型
        DynamicObject[] lineTypeArray = BusinessDataServiceHelper.load(
                "bd_linetype",
                "id,number,name",
                filters.toArray(new QFilter[0]),
                "id", pageIndex, pageSize);

        // 构建返回结果，每行对应增加一个默认标记
        List<Map<String, Object>> lineTypeList = new ArrayList<>();
        // The isDefault flag uses Long.equals on the primary key, so it is true only when the key
        // is a Long equal to the default id.
        if (lineTypeArray != null && lineTypeArray.length > 0) {
            for (DynamicObject lineType : lineTypeArray) {
                Map<String, Object> lineTypeInfo = new HashMap<>(8);
                lineTypeInfo.put("id", lineType.getPkValue());
                lineTypeInfo.put("number", lineType.getString("number"));
                lineTypeInfo.put("name", lineType.getString("name"));
                // 标记当前行类型是否为默认行类型
                lineTypeInfo.put("isDefault", defaultLineTypeId != null && defaultLineTypeId.equals(lineType.getPkValue()));
                lineTypeList.add(lineTypeInfo);
            }
        }

        log.info("查询到行类型数量: {}", lineTypeList.size());

        // 返回结果，包含总数信息
        Map<String, Object> result = new HashMap<>(8);
        result.put("list", lineTypeList);
        result.put("defaultLineTypeId", defaultLineTypeId);
        // The total count uses the same filter list as the page, including the enable and prefix
        // conditions.
        result.put("totalCount", QueryServiceHelper.query("bd_linetype", "id", filters.toArray(new QFilter[0])).size());
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);

        return result;
    }

    /**
     * 查询动态表单对应的单据类型列表
     *
     * @param formId 动态表单ID（可为空，默认采购订单pm_purorderbill）
     * @return 单据类型列表信息，包含默认单据类型标记
     */
    @Override
    public List<Map<String, Object>> queryPmBillTypes(String formId) {
        // StringUtils.isEmpty treats only null and "" as empty, so a whitespace-only formId is
        // passed through unchanged.
        if(StringUtils.isEmpty(formId)){
            // 默认为采购订单
            formId = "pm_purorderbill";
        }

        log.info("查询单据类型: formId={}", formId);

        // 获取该动态表单对应的单据类型
        Map<Object, DynamicObject> billTypeMap = BillTypeHelper.getBillTypesByEntity(formId);

        // When the entity has no bill types, the method returns an empty list instead of a paged
        // map.
        if (billTypeMap == null || billTypeMap.isEmpty()) {
            log.warn("未找到单据类型: formId={}", formId);
            return new ArrayList<>();
        }

        // 构建返回结果列表
        List<Map<String, Object>> result = new ArrayList<>(billTypeMap.size());

        // One entry is built per bill type in the map's iteration order, and the default flag is
        // read from each record's isdefault field.
        for (DynamicObject billType : billTypeMap.values()) {
            Map<String, Object> dto = new HashMap<>();
            dto.put("id", billType.getPkValue());
            dto.put("number", billType.getString("number"));
            dto.put("name", billType.getString("name"));
            dto.put("isDefault", billType.getBoolean("isdefault"));
            result.add(dto);
        }

        log.info("查询到单据类型数量: {}", result.size());
        return result;
    }

    /**
     * 查询可用汇率表列表
     *
     * @param orgId 采购组织ID（必填）
     * @param pageIndex 页码（从0开始）
     * @param pageSize 每页大小
     * @param number 展示的汇率表编码
     * @param name 展示的汇率表名称
     * @return 可用汇率表信息列表
     */
    @Override
    public Map<String, Object> queryPmExRateTableList(Long orgId, Integer pageIndex, Integer pageSize,
                                                      String number, String name){
        // 1. 参数校验
        if (orgId == null) {
            // A purchase organization is required because both the default table lookup and the
            // base-data filter depend on it.
            throw new IllegalArgumentException(ResManager.loadKDString("采购组织ID不能为空。", "BaseDataAIServiceImpl_3", "scmc-pm-mservice"));
        }

        // 2. 参数校验和默认值处理
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 3. 处理可选参数：如果为空字符串或纯空格，视为不存在
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询可用汇率表: orgId={}, pageIndex={}, pageSize={}, number={}, name={}",
                orgId, pageIndex, pageSize, number, name);

        // 4. 获取默认汇率表ID
        Long defaultExRateTableId = null;
        // The default table id is read from CurrencyHelper's map under "exchangeRateTableID". A
        // null map or a missing key leaves it null, and then no row is flagged as default.
        Map<String, Long> currencyAndExRateMap = CurrencyHelper.getCurrencyAndExRateTable(orgId);
        if (currencyAndExRateMap != null) {
            defaultExRateTableId = currencyAndExRateMap.get("exchangeRateTableID");
        }

        // 5. 构建查询条件
        List<QFilter> filters = new ArrayList<>();

        // 使用基础资料过滤器进行权限控制
        QFilter bdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_exratetable", orgId);
        // The base-data filter limits tables to those visible to orgId. It is added without a null
        // check, unlike the supplier list.
        filters.add(bdFilter);

        // 处理可选的 number 查询条件
        if (hasNumberFilter) {
            // Code and name use prefix matching, as the line-type list does.
            filters.add(new QFilter("number", QCP.like, number.trim() + "%"));
        }

        // 处理可选的 name 查询条件
        if (hasNameFilter) {
            filters.add(new QFilter("name", QCP.like, name.trim() + "%"));
        }
        // Only enabled tables are listed, and the count query applies the same condition.
        filters.add(new QFilter("enable", QCP.equals, "1"));

        // 7. 分页查询可用汇率表
        DynamicObject[] exRateTableArray = BusinessDataServiceHelper.load("bd_exratetable",
                "id,number,name",
                filters.toArray(new QFilter[0]), "id", pageIndex, pageSize);

        // 8. 构建返回结果
        List<Map<String, Object>> exRateTableList = new ArrayList<>();
        if (exRateTableArray != null && exRateTableArray.length > 0) {
            for (DynamicObject exRateTable : exRateTableArray) {
                Map<String, Object> exRateTableInfo = new HashMap<>();
                // 添加汇率表ID、编码、名称和是否默认状态，id转为String
                exRateTableInfo.put("id", String.valueOf(exRateTable.getPkValue()));
                // The table id is returned as a String, and so is defaultExRateTableId. The
                // default flag uses the lowercase key "isdefault", while the line-type and
                // bill-type lists use "isDefault". The comparison runs on the raw key before it is
                // turned into a string.
                exRateTableInfo.put("number", exRateTable.getString("number"));
                exRateTableInfo.put("name", exRateTable.getString("name"));
                // 判断是否为默认汇率表，通过比较 ID 判断
                boolean isDefault = defaultExRateTableId != null &&
                        defaultExRateTableId.equals(exRateTable.getPkValue());
                exRateTableInfo.put("isdefault",isDefault);
                exRateTableList.add(exRateTableInfo);
            }
        }

        log.info("查询到汇率表数量: {}", exRateTableList.size());

        // 9. 返回结果，包含总数信息
        Map<String, Object> result = new HashMap<>();
        result.put("list", exRateTableList);
        // 返回默认汇率表ID
        result.put("defaultExRateTableId", defaultExRateTableId != null ? String.valueOf(defaultExRateTableId) : null);
        // totalCount counts every table matching the filters, not only the current page.
        result.put("totalCount", QueryServiceHelper.query("bd_exratetable", "id", filters.toArray(new QFilter[0])).size());
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);

        return result;
    }

    /**
     * 分页查询物料列表（模糊查询）
     * 根据条件限定范围筛选出符合范围的物料，条件为单据类型、业务类型、行类型、物料编码、物料名称
     * 仅支持查询购给有效的物料信息
     *
     * @param orgId      采购组织ID（可为空，为空时使用当前用户组织）
     * @param billTypeId 单据类型ID（可为空，为空时使用采购订单的默认单据类型）
     * @param bizTypeId  业务类型ID（必填）
     * @param lineTypeId 行类型ID（可为空，为空时不按行类型过滤）
     * @param pageIndex  页码（从0开始）
     * @param pageSize   每页大小
     * @param number     展示的物料编码
     * @param name       展示的物料名称
     * @return 物料列表信息
     */
    @Override
    public Map<String, Object> queryPmMaterialList(Long orgId, Long billTypeId, Long bizTypeId, Long lineTypeId,
                                                    Integer pageIndex, Integer pageSize, String number, String name) {
        // 业务类型必填
        if (bizTypeId == null) {
            // A business type is required here because it feeds the line-type filter.
            throw new IllegalArgumentException(ResManager.loadKDString("业务类型ID不能为空。", "BaseDataAIServiceImpl_4", "scmc-pm-mservice"));
        }

        // 参数校验和默认值处理
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 兜底：当billTypeId为空时，自动取采购订单的默认单据类型
        if (billTypeId == null) {
            // When no bill type is given, the first purchase-order bill type flagged isdefault is
            // used, or else the first in the map's iteration order. A null or empty map leaves
            // billTypeId null, and that turns off the line-type filter.
            Map<Object, DynamicObject> billTypeMap = BillTypeHelper.getBillTypesByEntity("pm_purorderbill");
            if (billTypeMap != null && !billTypeMap.isEmpty()) {
                for (DynamicObject bt : billTypeMap.values()) {
                    if (bt.getBoolean("isdefault")) {
                        billTypeId = (Long) bt.getPkValue();
                        break;
                    }
                }
                if (billTypeId == null) {
                    // 兜底取第一个
                    billTypeId = (Long) billTypeMap.values().iterator().next().getPkValue();
                }
            }
            log.info("billTypeId未传，自动取默认单据类型: billTypeId={}", billTypeId);
        }

        // 处理可选参数：如果为空字符串或纯空格，视为不存在
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询物料: orgId={}, billTypeId={}, bizTypeId={}, lineTypeId={}, pageIndex={}, pageSize={}, number={}, name={}",
                orgId, billTypeId, bizTypeId, lineTypeId, pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();

        // 组织过滤（使用基础资料过滤器进行权限控制）
        if (orgId == null) {
            // The organization falls back to the session's, or to 0 when there is no request
            // context.
            orgId = RequestContext.get() == null ? 0L: RequestContext.get().getOrgId();
        }
        // 查询采购信息表
        QFilter bdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialpurchaseinfo", orgId);

        // The base-data filter limits purchase-info rows to those visible to the organization.
        // Only enabled rows are kept.
        filters.add(bdFilter);

        // 仅查询购给有效的物料信息
        filters.add(new QFilter("enable", "=", "1"));

        // 行类型过滤，考虑当前登录人的权限
        if (billTypeId != null && bizTypeId != null && lineTypeId != null) {
            // Line-type filtering applies only when a line type is given and a bill type was
            // found. It always uses the pm_purorderbill entity with the flag true, and the
            // returned filters are combined with AND.
            List<QFilter> lineTypeFilters = MaterialHelper.getQFilterByLineType(billTypeId, bizTypeId,
                    lineTypeId, "pm_purorderbill", true);
            if (lineTypeFilters != null && !lineTypeFilters.isEmpty()) {
                filters.addAll(lineTypeFilters);
            }
        }

        // Code and name are matched as contains patterns on the related material master, through
        // masterid.number and masterid.name.
        if (hasNumberFilter) {
            // 使用关联查询, 进行编码前后模糊查询
            filters.add(new QFilter("masterid.number", QCP.like, "%" + number.trim() + "%"));
        }
        if (hasNameFilter) {
            // 使用关联查询, 进行名称前后模糊查询
            filters.add(new QFilter("masterid.name", QCP.like, "%" + name.trim() + "%"));
        }

        // 分页查询物料, 抽取返回特定字段
        DynamicObject[] materialArray = BusinessDataServiceHelper.load(
                "bd_materialpurchaseinfo", "id,masterid,masterid.baseunit,purchaseunit",
                filters.toArray(new QFilter[0]), "id", pageIndex, pageSize);

        // 构建返回结果
        List<Map<String, Object>> materialList = new ArrayList<>();

        // "id" is the purchase-info row id, the id that queryPmMaterialByIds expects, while
        // masterId is the material master. The unit keys are present only when the referenced
        // objects are loaded, so a caller may find them missing.
        if (materialArray != null && materialArray.length > 0) {
            for (DynamicObject material : materialArray) {
                Map<String, Object> materialInfo = new HashMap<>(16);

                // 采购信息表id
                materialInfo.put("id", material.getPkValue());

                // 获取物料主数据信息
                DynamicObject masterObj = material.getDynamicObject("masterid");
                if (masterObj != null) {
                    materialInfo.put("masterId", masterObj.getPkValue());
                    materialInfo.put("number", masterObj.getString("number"));
                    materialInfo.put("name", masterObj.getString("name"));

                    //基准单位
                    DynamicObject baseUnit = masterObj.getDynamicObject("baseunit");
                    if (baseUnit != null) {
                        materialInfo.put("baseUnitId", baseUnit.getPkValue());
                        materialInfo.put("baseUnitNumber", baseUnit.getString("number"));
                        materialInfo.put("baseUnitName", baseUnit.getString("name"));
                    }
                }

                // 采购单位
                DynamicObject purchaseUnit = material.getDynamicObject("purchaseunit");
                if (purchaseUnit != null) {
                    materialInfo.put("purchaseUnitId", purchaseUnit.getPkValue());
                    materialInfo.put("purchaseUnitNumber", purchaseUnit.getString("number"));
                    materialInfo.put("purchaseUnitName", purchaseUnit.getString("name"));
                }

                materialList.add(materialInfo);
            }
        }

        log.info("查询到物料数量: {}", materialList.size());

        Map<String, Object> result = new HashMap<>(8);
        result.put("list", materialList);
        // The total is computed from the same filter list, which already includes the org, enable,
        // line-type and text conditions.
        result.put("totalCount", QueryServiceHelper.query("bd_materialpurchaseinfo", "id", filters.toArray(new QFilter[0])).size());
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);
        return result;
    }

    /**
     * 按ID精确查询物料列表
     * 根据提供的物料ID列表，一次性精确查询符合条件的物料信息
     * 使用 BusinessDataServiceHelper.load() 按id直接批量加载
     *
     * @param orgId        采购组织ID（可为空）
     * @param billTypeId   单据类型ID（可为空）
     * @param bizTypeId    业务类型ID（必填）
     * @param lineTypeId   行类型ID（可为空）
     * @param materialIds  物料ID列表（必填，bd_materialpurchaseinfo 表的id）
     * @return 物料列表信息
     */
    @Override
    public List<Map<String, Object>> queryPmMaterialByIds(Long orgId, Long billTypeId, Long bizTypeId,
                                                           Long lineTypeId, List<Long> materialIds) {
        if (bizTypeId == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("业务类型ID不能为空。", "BaseDataAIServiceImpl_5", "scmc-pm-mservice"));
        }
        // Both the business type and a non-empty id list are required, and each has its own
        // localized message.
        if (materialIds == null || materialIds.isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("物料ID列表不能为空。", "BaseDataAIServiceImpl_6", "scmc-pm-mservice"));
        }

        // 兜底：当billTypeId为空时，自动取采购订单的默认单据类型（与queryPmMaterialList保持一致）
        if (billTypeId == null) {
            // This applies the same bill-type fallback as queryPmMaterialList, so both methods
            // filter line types the same way.
            Map<Object, DynamicObject> billTypeMap = BillTypeHelper.getBillTypesByEntity("pm_purorderbill");
            if (billTypeMap != null && !billTypeMap.isEmpty()) {
                for (DynamicObject bt : billTypeMap.values()) {
                    if (bt.getBoolean("isdefault")) {
                        billTypeId = (Long) bt.getPkValue();
                        break;
                    }
                }
                if (billTypeId == null) {
                    billTypeId = (Long) billTypeMap.values().iterator().next().getPkValue();
                }
            }
            log.info("billTypeId未传，自动取默认单据类型: billTypeId={}", billTypeId);
        }

        log.info("按ID精确查询物料: orgId={}, billTypeId={}, bizTypeId={}, lineTypeId={}, materialIds={}",
                orgId, billTypeId, bizTypeId, lineTypeId, materialIds);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();

        // 组织过滤（使用基础资料过滤器进行权限控制）
        if (orgId == null) {
            orgId = RequestContext.get() == null ? 0L: RequestContext.get().getOrgId();
        }
        // 查询采购信息表
        QFilter bdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialpurchaseinfo", orgId);
        filters.add(bdFilter);

        // 仅查询购给有效的物料信息
        filters.add(new QFilter("enable", "=", "1"));

        // 行类型过滤
        if (billTypeId != null && bizTypeId != null && lineTypeId != null) {
            // The line-type filter matches the list method, so an id the list returned passes
            // these conditions under the same arguments.
            List<QFilter> lineTypeFilters = MaterialHelper.getQFilterByLineType(billTypeId, bizTypeId,
                    lineTypeId, "pm_purorderbill", true);
            if (lineTypeFilters != null && !lineTypeFilters.isEmpty()) {
                filters.addAll(lineTypeFilters);
            }
        }

        // 按ID精确查询, 使用 QFilter("id", QCP.in, materialIds)
        filters.add(new QFilter("id", QCP.in, materialIds));

        // 查询物料信息
        DynamicObject[] materialArray = BusinessDataServiceHelper.load(
                "bd_materialpurchaseinfo", "id,masterid,masterid.baseunit,purchaseunit",
                filters.toArray(new QFilter[0]));

        // 构建返回结果
        List<Map<String, Object>> materialList = new ArrayList<>();

        // There is no paging and no sort field. Ids that fail the org, enable or line-type
        // conditions are dropped without notice, so the result can be shorter than materialIds.
        // The rows are built exactly as in queryPmMaterialList.
        if (materialArray != null && materialArray.length > 0) {
            for (DynamicObject material : materialArray) {
                Map<String, Object> materialInfo = new HashMap<>(16);

                // 采购信息表id
                materialInfo.put("id", material.getPkValue());

                // 获取物料主数据信息
                DynamicObject masterObj = material.getDynamicObject("masterid");
                if (masterObj != null) {
                    materialInfo.put("masterId", masterObj.getPkValue());
                    materialInfo.put("number", masterObj.getString("number"));
                    materialInfo.put("name", masterObj.getString("name"));

                    //基准单位
                    DynamicObject baseUnit = masterObj.getDynamicObject("baseunit");
                    if (baseUnit != null) {
                        materialInfo.put("baseUnitId", baseUnit.getPkValue());
                        materialInfo.put("baseUnitNumber", baseUnit.getString("number"));
                        materialInfo.put("baseUnitName", baseUnit.getString("name"));
                    }
                }

                // 采购单位
                DynamicObject purchaseUnit = material.getDynamicObject("purchaseunit");
                if (purchaseUnit != null) {
                    materialInfo.put("purchaseUnitId", purchaseUnit.getPkValue());
                    materialInfo.put("purchaseUnitNumber", purchaseUnit.getString("number"));
                    materialInfo.put("purchaseUnitName", purchaseUnit.getString("name"));
                }

                materialList.add(materialInfo);
            }
        }

        // A plain list is returned, without totalCount or paging keys.
        log.info("按ID查询到物料数量: {}", materialList.size());
        return materialList;
    }

    /**
     * 获取用户有权限的组织列表
     *
     * @param entityName 动态表单名
     * @return
     */
    private List<Long> getHasPermissionOrgIds(String entityName, String orgViewType) {
        //获取有权限的组织列表
        List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);

        // A null or empty answer from the organization view service becomes an empty list, so
        // callers only need to check for empty.
        if (hasPermissionOrgs == null || hasPermissionOrgs.isEmpty()) {
            return new ArrayList<>();
        }

        //转化为id列表
        List<Long> orgIds = new ArrayList<>(hasPermissionOrgs.size());
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            // Each "id" string is parsed with Long.valueOf, so a non-numeric id throws
            // NumberFormatException. The service's order is kept.
            orgIds.add(Long.valueOf(tempOrg.get("id")));
        }

        return orgIds;
    }

    /**
     * 分页查询采购供应商列表（模糊查询）
     * 根据条件限定范围筛选出符合范围的采购供应商，条件为采购组织、供应类型、采购暂停
     * 仅支持查询有效状态的采购供应商信息
     *
     * @param orgId        采购组织ID（必填）
     * @param bizfunction  供应类型（选填，采购供应商的业务功能，模糊匹配）
     * @param purchasehold 采购暂停（选填，按传入值过滤）
     * @param pageIndex    页码（从0开始）
     * @param pageSize     每页大小
     * @param number       展示的采购供应商编码
     * @param name         展示的采购供应商名称
     * @return 采购供应商列表信息
     */
    @Override
    public Map<String, Object> queryPmSupplierList(Long orgId, String bizfunction, Boolean purchasehold,
                                                    Integer pageIndex, Integer pageSize,
                                                    String number, String name) {
        // 采购组织必填
        if (orgId == null) {
            // A purchase organization is required because the supplier base-data filter depends on
            // it.
            throw new IllegalArgumentException(ResManager.loadKDString("采购组织ID不能为空。", "BaseDataAIServiceImpl_0", "scmc-pm-mservice"));
        }
        // 参数校验和默认值处理
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        log.info("分页查询可用供应商: orgId={}, bizfunction={}, purchasehold={}, pageIndex={}, pageSize={}, number={}, name={}",
                orgId, bizfunction, purchasehold, pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();

        // 组织过滤（使用基础资料过滤器进行权限控制）
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", orgId);
        // The org filter is added only when it is not null. Without it, suppliers are not limited
        // by organization.
        if (orgFilter != null) {
            filters.add(orgFilter);
        }

        // 供应类型过滤（模糊匹配）
        if (StringUtils.isNotBlank(bizfunction)) {
            // A blank bizfunction adds no filter. Otherwise its trimmed text is matched as a
            // contains pattern.
            filters.add(new QFilter("bizfunction", QCP.like, "%" + bizfunction.trim() + "%"));
        }

        // 采购暂停过滤（按传入值匹配）
        if (purchasehold != null) {
            // purchasehold filters for an exact true or false, and null leaves it unfiltered.
            filters.add(new QFilter("purchasehold", QCP.equals, purchasehold));
        }

        // 处理可选参数：如果为空字符串或纯空格，视为不存在
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        // 处理可选的 number 查询条件
        if (hasNumberFilter) {
            // Code and name use contains patterns here, unlike the prefix matching in the
            // line-type and exchange-rate lists.
            filters.add(new QFilter("number", QCP.like, "%" + number.trim() + "%"));
        }

        // 处理可选的 name 查询条件
        if (hasNameFilter) {
            filters.add(new QFilter("name", QCP.like, "%" + name.trim() + "%"));
        }
        // Only enabled suppliers are listed. The condition sits in the shared filter list, so the
        // count query applies it too.
        filters.add(new QFilter("enable", QCP.equals, "1"));

        // 查询采购供应商
        DynamicObject[] supplierArray = BusinessDataServiceHelper.load(
                "bd_supplier", "id,number,name",
                filters.toArray(new QFilter[0]), "id", pageIndex, pageSize);

        // 构建返回结果
        List<Map<String, Object>> supplierList = new ArrayList<>();
        if (supplierArray != null && supplierArray.length > 0) {
            for (DynamicObject supplier : supplierArray) {
                Map<String, Object> supplierInfo = new HashMap<>(8);
                supplierInfo.put("id", supplier.getPkValue());
                supplierInfo.put("number", supplier.getString("number"));
                supplierInfo.put("name", supplier.getString("name"));
                supplierList.add(supplierInfo);
            }
        }

        log.info("查询到供应商数量: {}", supplierList.size());

        // 返回结果，包含总数信息
        Map<String, Object> result = new HashMap<>();
        result.put("list", supplierList);
        // totalCount counts every supplier matching the same filters, regardless of page size.
        result.put("totalCount", QueryServiceHelper.query("bd_supplier", "id", filters.toArray(new QFilter[0])).size());
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);
        return result;
    }
}
