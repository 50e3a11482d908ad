/*
 * Declares the base-data queries an AI agent calls: materials, organisations and their relations,
 * inventory settings and quantities, user info and permission checks. It also covers the bill
 * types, business types, line types, exchange-rate tables, materials and suppliers used in
 * purchasing. Most methods take a parameter map and return a list of row maps. The paged list
 * methods take a pageIndex, which the tests show is zero-based, a pageSize, and number and name
 * filters, and they return a map holding list and totalCount.
 */
package kd.scmc.pm.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 智能体查询基础数据服务
 */
public interface BaseDataForAIService {

    List<Map<String, Object>> queryMaterial(Map<String, Object> parameter) throws Exception;

    List<Map<String, Object>> queryOrg(Map<String, Object> parameter);

    List<Map<String, Object>> getOrgRelation(Map<String, Object> parameter) throws Exception;

    List<Map<String, Object>> queryMaterialInvInfo(Map<String, Object> parameter) throws Exception;

    List<Map<String, Object>> queryMaterialInventoryQty(Map<String, Object> parameter) throws Exception;

    List<Map<String, Object>> getMaterialInvInfoAndInvQty(Map<String, Object> parameter) throws Exception;

    List<Map<String, Object>> checkHasPermission(Map<String, Object> parameter);

    List<Map<String, Object>> queryPmBizTypes(String formId, Long billTypeId);

    List<Map<String, Object>> getUserInfo(Map<String, Object> params);

    /**
     * The tests expect the current org when it is a purchase org, another permitted purchase org
     * otherwise, and IllegalArgumentException when the user has none.
     */
    Map<String, Object> queryDefaultPurOrg() throws Exception;

    Map<String, Object> queryPurOrgList(Integer pageIndex, Integer pageSize, String number, String name) throws Exception;

    Map<String, Object> queryPmLineTypeList(Long bizTypeId, Integer pageIndex, Integer pageSize,
                                            String number, String name) throws Exception;

    List<Map<String, Object>> queryPmBillTypes(String formId);

    Map<String, Object> queryPmExRateTableList(Long orgId, Integer pageIndex, Integer pageSize, String number, String name);

    Map<String, Object> queryPmMaterialList(Long orgId, Long billTypeId, Long bizTypeId, Long lineTypeId,
                                            Integer pageIndex, Integer pageSize, String number, String name);

    /**
     * The tests expect only the ids that queryPmMaterialList would also admit for the same org and
     * types, and IllegalArgumentException for an empty id list.
     */
    List<Map<String, Object>> queryPmMaterialByIds(Long orgId, Long billTypeId, Long bizTypeId,
                                                   Long lineTypeId, List<Long> materialIds);

    Map<String, Object> queryPmSupplierList(Long orgId, String bizfunction, Boolean purchasehold,
                                            Integer pageIndex, Integer pageSize, String number, String name);
}
