/*
 * Exercises BaseDataAIServiceImpl through the BaseDataForAIService interface against fixture
 * records that DataLoader reads from src/test/resources/data.json before every test. Requests are
 * built with params from alternating keys and values. Results are cut down to one column with
 * values, so both content and order are compared. setContext swaps the static RequestContext,
 * which decides the current org and user, and the context it sets stays in effect after the test
 * returns.
 */
package kd.scmc.pm.mservice.gpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.standin.DataLoader;
import kd.scmc.pm.mservice.api.BaseDataForAIService;

class BaseDataAIServiceImplTest {

    private final BaseDataForAIService service = new BaseDataAIServiceImpl();

    @BeforeEach
    void load() throws Exception {
        DataLoader.load("src/test/resources/data.json");
    }

    /**
     * Pairs the arguments as key, value, key, value, so params("orgId", 2L) gives {orgId=2}. Keys
     * must be Strings, an odd count throws ArrayIndexOutOfBoundsException, and a repeated key
     * keeps its later value. It is package-private so the purchase-application tests can reuse it.
     */
    static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Collects one key from each row in list order, with null where a row lacks that key. A
     * non-List argument or a non-map element throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> values(Object rows, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) rows) {
            values.add(row.get(key));
        }
        return values;
    }

    /**
     * Account, tenant code and tenant id are always acct-7, t7 and tenant-7, the values that
     * getUserInfoOfCurrentUser expects.
     */
    private static void setContext(long orgId, long userId) {
        RequestContext.set(new RequestContext(orgId, userId, "acct-7", "t7", "tenant-7"));
    }

    /**
     * The name Copper is expected to find materials 21 and 22 in that order, each with its org.
     * materialId and orgId come back as Strings, even though materialId is passed in as a Long. An
     * id or a number narrows the result to one material.
     */
    @Test
    void queryMaterialByNameIdOrNumber() throws Exception {
        List<Map<String, Object>> byName = service.queryMaterial(params("materialName", "Copper"));
        assertEquals(Arrays.asList("21", "22"), values(byName, "materialId"));
        assertEquals(Arrays.asList("1", "2"), values(byName, "orgId"));
        assertEquals("Buying office", byName.get(1).get("orgName"));
        assertEquals("CW-1", byName.get(0).get("modelNum"));
        assertEquals(Collections.singletonList("Cleaning service"), values(service.queryMaterial(params("materialId", 23L)), "materialName"));
        assertEquals(Collections.singletonList("22"), values(service.queryMaterial(params("materialNumber", "M22")), "materialId"));
    }

    /**
     * orgId and orgNumber each find one org, and orgId comes back as a Long here, unlike in
     * queryMaterial. The name office is expected to match orgs 1, 2 and 5 in that order. An empty
     * map gives Head office, the name the fixtures give org 1, as createOrgName below shows.
     */
    @Test
    void queryOrgByIdNumberNameOrCurrent() {
        assertEquals(Collections.singletonList("P2"), values(service.queryOrg(params("orgId", 2L)), "orgNumber"));
        assertEquals(Collections.singletonList(3L), values(service.queryOrg(params("orgNumber", "W3")), "orgId"));
        assertEquals(Arrays.asList(1L, 2L, 5L), values(service.queryOrg(params("orgName", "office")), "orgId"));
        assertEquals(Collections.singletonList("Head office"), values(service.queryOrg(params()), "orgName"));
    }

    /**
     * Quantities come back as Strings with three decimals. Both materialId and createOrgId are
     * required: leaving out either gives an empty list, not an exception.
     */
    @Test
    void queryMaterialInvInfoRoundsToInventoryUnit() throws Exception {
        Map<String, Object> info = service.queryMaterialInvInfo(params("materialId", 21L, "createOrgId", 1L)).get(0);
        assertEquals("1.235", info.get("minInvQty"));
        assertEquals("100.000", info.get("maxInvQty"));
        assertEquals("2.000", info.get("safteyInvQty"));
        assertEquals("Ton", info.get("inventoryUnitName"));
        assertEquals("Head office", info.get("createOrgName"));
        assertTrue(service.queryMaterialInvInfo(params("materialId", 21L)).isEmpty());
        assertTrue(service.queryMaterialInvInfo(params("createOrgId", 1L)).isEmpty());
    }

    /**
     * Expects exactly one row, with each total a two-decimal String under its own key, so swapping
     * two figures fails. The figures agree: 5.00 total minus 1.00 locked leaves 4.00 usable, and
     * 50.01 minus 10.01 leaves 40.00 in base units.
     */
    @Test
    void queryMaterialInventoryQtyKeepsEachFigureUnderItsKey() throws Exception {
        List<Map<String, Object>> rows = service.queryMaterialInventoryQty(params("materialId", 21L, "createOrgId", 1L));
        assertEquals(1, rows.size());
        Map<String, Object> qty = rows.get(0);
        assertEquals("5.00", qty.get("totalQty"));
        assertEquals("50.01", qty.get("totalBaseQty"));
        assertEquals("1.00", qty.get("totalLockQty"));
        assertEquals("10.01", qty.get("totalLockBaseQty"));
        assertEquals("4.00", qty.get("totalCanUseQty"));
        assertEquals("40.00", qty.get("totalCanUseBaseQty"));
    }

    /**
     * This test does not call setContext, so the context already in place must carry user 7,
     * account acct-7, tenant code t7 and tenant id tenant-7. The session key is the tenant code
     * appended to a fixed prefix, id is a String and defaultOrgId is a Long. baseUrl is only
     * checked to start with http.
     */
    @Test
    void getUserInfoOfCurrentUser() {
        Map<String, Object> user = service.getUserInfo(params()).get(0);
        assertEquals("wf@example.com", user.get("email"));
        assertEquals("13900000007", user.get("mobile"));
        assertEquals("wangfang", user.get("username"));
        assertEquals("Wang Fang", user.get("name"));
        assertEquals("E7", user.get("workNumber"));
        assertEquals("7", user.get("id"));
        assertEquals(1L, user.get("defaultOrgId"));
        assertEquals("acct-7", user.get("accountId"));
        assertEquals("KERPSESSIONIDt7", user.get("tenantSessionKey"));
        assertEquals("tenant-7", user.get("tenantId"));
        assertEquals("ws://localhost:9100/agent", user.get("webSocketUrl"));
        assertTrue(user.get("baseUrl").toString().startsWith("http"));
    }

    /**
     * Org 2 relates from view 02 to view 05 with orgs 3 and 4, and only org 4 is the default. Org
     * 5 has no such relation, so it gets an empty list.
     */
    @Test
    void getOrgRelationGivesRelatedInventoryOrgs() throws Exception {
        List<Map<String, Object>> relations = service.getOrgRelation(params("orgId", 2L, "fromViewType", "02", "toViewType", "05"));
        assertEquals(Arrays.asList(3L, 4L), values(relations, "orgId"));
        assertEquals(Arrays.asList(false, true), values(relations, "isDefault"));
        assertTrue(service.getOrgRelation(params("orgId", 5L, "fromViewType", "02", "toViewType", "05")).isEmpty());
    }

    /**
     * Org 1 is expected to serve itself: it is recommended and shows the same base quantity,
     * 50.01, as queryMaterialInventoryQty. Org 2 is expected to use its default related org 4 and
     * is not recommended. Giving invOrgId 3 picks that org instead, which is also not recommended.
     * Org 5 has no relations and gets an empty list.
     */
    @Test
    void getMaterialInvInfoAndInvQtyRecommendsWithinMaximum() throws Exception {
        Map<String, Object> own = service.getMaterialInvInfoAndInvQty(params("orgId", 1L, "materialId", 21L)).get(0);
        assertEquals(true, own.get("isRecommended"));
        assertEquals("50.01", ((Map<?, ?>) own.get("inventoryQtyResult")).get("totalBaseQty"));
        Map<String, Object> related = service.getMaterialInvInfoAndInvQty(params("orgId", 2L, "materialId", 21L)).get(0);
        assertEquals(4L, ((Map<?, ?>) related.get("inventoryResult")).get("createOrgId"));
        assertEquals(false, related.get("isRecommended"));
        Map<String, Object> noStock = service.getMaterialInvInfoAndInvQty(params("orgId", 2L, "invOrgId", 3L, "materialId", 21L)).get(0);
        assertEquals(false, noStock.get("isRecommended"));
        assertTrue(service.getMaterialInvInfoAndInvQty(params("orgId", 5L, "materialId", 21L)).isEmpty());
    }

    /**
     * hasPermission is compared with an int, so it must be an Integer 1 or 0. For both search
     * types, only the permitted bill gives 1, and an unknown bill number gives 0. applybill_save
     * gives 1 without an orgId but 0 for org 2. An unknown checkType gives 0 rather than throwing.
     */
    @Test
    void checkHasPermissionByCheckType() {
        assertEquals(1, service.checkHasPermission(params("userId", 7L, "checkType", "applybill_search", "billNo", "PA-1")).get(0).get("hasPermission"));
        assertEquals(0, service.checkHasPermission(params("userId", 7L, "checkType", "applybill_search", "billNo", "PA-2")).get(0).get("hasPermission"));
        assertEquals(0, service.checkHasPermission(params("userId", 7L, "checkType", "applybill_search", "billNo", "NONE")).get(0).get("hasPermission"));
        assertEquals(1, service.checkHasPermission(params("userId", 7L, "checkType", "orderbill_search", "billNo", "PO-1")).get(0).get("hasPermission"));
        assertEquals(0, service.checkHasPermission(params("userId", 7L, "checkType", "orderbill_search", "billNo", "NONE")).get(0).get("hasPermission"));
        assertEquals(1, service.checkHasPermission(params("userId", 7L, "checkType", "applybill_save")).get(0).get("hasPermission"));
        assertEquals(0, service.checkHasPermission(params("userId", 7L, "checkType", "applybill_save", "orgId", 2L)).get(0).get("hasPermission"));
        assertEquals(0, service.checkHasPermission(params("userId", 7L, "checkType", "other")).get(0).get("hasPermission"));
    }

    /**
     * With current org 2, a purchase org, org 2 is the default. With org 5, which is outside the
     * purchase org list, the default falls back to P1. User 8 has no purchase orgs and gets the
     * message that no purchase organization is available.
     */
    @Test
    void queryDefaultPurOrgPrefersCurrentOrg() throws Exception {
        setContext(2, 7);
        assertEquals(2L, service.queryDefaultPurOrg().get("id"));
        setContext(5, 7);
        assertEquals("P1", service.queryDefaultPurOrg().get("number"));
        setContext(1, 8);
        assertEquals("没有可用的采购组织。", assertThrows(IllegalArgumentException.class, service::queryDefaultPurOrg).getMessage());
    }

    /**
     * Null paging gives a page size of 20, and a blank number is ignored. pageIndex 1 with size 1
     * returns the second org, while totalCount still counts both orgs. Number 2 with name Buy
     * narrows the list to Buying office. User 8 gets an empty list with totalCount 0.
     */
    @Test
    void queryPurOrgListPagesPermittedPurchaseOrgs() throws Exception {
        Map<String, Object> all = service.queryPurOrgList(null, null, " ", null);
        assertEquals(Arrays.asList(1L, 2L), values(all.get("list"), "id"));
        assertEquals(20, all.get("pageSize"));
        Map<String, Object> second = service.queryPurOrgList(1, 1, null, null);
        assertEquals(Collections.singletonList(2L), values(second.get("list"), "id"));
        assertEquals(2, second.get("totalCount"));
        assertEquals(Collections.singletonList("Buying office"), values(service.queryPurOrgList(0, 10, "2", "Buy").get("list"), "name"));
        setContext(1, 8);
        Map<String, Object> none = service.queryPurOrgList(0, 10, null, null);
        assertEquals(0, none.get("totalCount"));
        assertTrue(((List<?>) none.get("list")).isEmpty());
    }

    /**
     * Bill type 41 lists BT01, the default, then BT02; bill type 42 lists none.
     */
    @Test
    void queryPmBizTypesOfBillTypeParameter() {
        List<Map<String, Object>> bizTypes = service.queryPmBizTypes("pm_purorderbill", 41L);
        assertEquals(Arrays.asList("BT01", "BT02"), values(bizTypes, "number"));
        assertEquals(Arrays.asList(true, false), values(bizTypes, "isDefault"));
        assertTrue(service.queryPmBizTypes("pm_purorderbill", 42L).isEmpty());
    }

    /**
     * A null form id lists the purchase order bill types, with 41 as the default and then 42;
     * pm_purapplybill lists only PA01.
     */
    @Test
    void queryPmBillTypesOfFormOrPurchaseOrder() {
        List<Map<String, Object>> orderTypes = service.queryPmBillTypes(null);
        assertEquals(Arrays.asList(41L, 42L), values(orderTypes, "id"));
        assertEquals(Arrays.asList(true, false), values(orderTypes, "isDefault"));
        assertEquals(Collections.singletonList("PA01"), values(service.queryPmBillTypes("pm_purapplybill"), "number"));
    }

    /**
     * Business type 51 has line types 61 and 62, with 61 as the default, which is also returned as
     * defaultLineTypeId. Number LT02 and name Goods l each pick one type, while name line picks
     * none. Business type 53 counts 0. A null business type throws with the message that the
     * business type id must not be empty.
     */
    @Test
    void queryPmLineTypeListOfBizType() throws Exception {
        Map<String, Object> all = service.queryPmLineTypeList(51L, 0, 10, null, null);
        assertEquals(Arrays.asList(61L, 62L), values(all.get("list"), "id"));
        assertEquals(Arrays.asList(true, false), values(all.get("list"), "isDefault"));
        assertEquals(61L, all.get("defaultLineTypeId"));
        Map<String, Object> second = service.queryPmLineTypeList(51L, 1, 1, null, null);
        assertEquals(Collections.singletonList(62L), values(second.get("list"), "id"));
        assertEquals(2, second.get("totalCount"));
        assertEquals(Collections.singletonList(62L), values(service.queryPmLineTypeList(51L, 0, 10, "LT02", null).get("list"), "id"));
        assertEquals(Collections.singletonList(61L), values(service.queryPmLineTypeList(51L, 0, 10, null, "Goods l").get("list"), "id"));
        assertTrue(values(service.queryPmLineTypeList(51L, 0, 10, null, "line").get("list"), "id").isEmpty());
        assertEquals(0, service.queryPmLineTypeList(53L, 0, 10, null, null).get("totalCount"));
        assertEquals("业务类型ID不能为空。", assertThrows(IllegalArgumentException.class,
                () -> service.queryPmLineTypeList(null, 0, 10, null, null)).getMessage());
    }

    /**
     * Unlike the other lists, the ids and defaultExRateTableId here are Strings, and the flag key
     * is lowercase isdefault. Org 2 with null paging and the filters ER and Buy finds only table
     * 73, which has no default, so defaultExRateTableId is null. A null org throws.
     */
    @Test
    void queryPmExRateTableListOfOrg() {
        Map<String, Object> head = service.queryPmExRateTableList(1L, 0, 10, null, null);
        assertEquals(Arrays.asList("71", "72"), values(head.get("list"), "id"));
        assertEquals(Arrays.asList(false, true), values(head.get("list"), "isdefault"));
        assertEquals("72", head.get("defaultExRateTableId"));
        assertEquals(2, service.queryPmExRateTableList(1L, 1, 1, null, null).get("totalCount"));
        Map<String, Object> buying = service.queryPmExRateTableList(2L, null, null, "ER", "Buy");
        assertEquals(Collections.singletonList("73"), values(buying.get("list"), "id"));
        assertEquals(null, buying.get("defaultExRateTableId"));
        assertThrows(IllegalArgumentException.class, () -> service.queryPmExRateTableList(null, 0, 10, null, null));
    }

    /**
     * Line type 61 keeps materials 81 and 82, while line types 62 and 64 with bill type 41 also
     * admit 83. Each row carries masterId, which is 21 for material 81, plus its unit numbers.
     * Number 22 picks 82, and name wire without a line type picks 81. A null business type throws.
     */
    @Test
    void queryPmMaterialListKeepsWhatOrgAndLineTypeAllow() {
        Map<String, Object> goods = service.queryPmMaterialList(1L, null, 51L, 61L, 0, 10, null, null);
        assertEquals(Arrays.asList(81L, 82L), values(goods.get("list"), "id"));
        Map<String, Object> first = ((List<Map<String, Object>>) goods.get("list")).get(0);
        assertEquals(21L, first.get("masterId"));
        assertEquals("Copper wire", first.get("name"));
        assertEquals("KG", first.get("baseUnitNumber"));
        assertEquals("PCS", first.get("purchaseUnitNumber"));
        assertEquals(Arrays.asList(81L, 82L, 83L), values(service.queryPmMaterialList(1L, 41L, 51L, 62L, 0, 10, null, null).get("list"), "id"));
        assertEquals(Arrays.asList(81L, 82L, 83L), values(service.queryPmMaterialList(1L, 41L, 51L, 64L, 0, 10, null, null).get("list"), "id"));
        assertEquals(Collections.singletonList(82L), values(service.queryPmMaterialList(1L, null, 51L, 61L, 0, 10, "22", null).get("list"), "id"));
        assertEquals(Collections.singletonList(81L), values(service.queryPmMaterialList(1L, null, 51L, null, 0, 10, null, "wire").get("list"), "id"));
        Map<String, Object> second = service.queryPmMaterialList(1L, null, 51L, 61L, 1, 1, null, null);
        assertEquals(Collections.singletonList(82L), values(second.get("list"), "id"));
        assertEquals(2, second.get("totalCount"));
        assertThrows(IllegalArgumentException.class, () -> service.queryPmMaterialList(1L, null, null, null, 0, 10, null, null));
    }

    /**
     * Of ids 81, 83 and 84, only 81 survives: line type 61 excludes 83, and 84 appears in none of
     * the lists above. An empty id list throws with the message that the material id list must not
     * be empty.
     */
    @Test
    void queryPmMaterialByIdsKeepsGivenIdsOnly() {
        List<Map<String, Object>> materials = service.queryPmMaterialByIds(1L, null, 51L, 61L, Arrays.asList(81L, 83L, 84L));
        assertEquals(Collections.singletonList(81L), values(materials, "id"));
        assertEquals("Kilogram", materials.get(0).get("baseUnitName"));
        assertEquals("物料ID列表不能为空。", assertThrows(IllegalArgumentException.class,
                () -> service.queryPmMaterialByIds(1L, null, 51L, 61L, Collections.<Long>emptyList())).getMessage());
    }

    /**
     * Org 1 has suppliers 91 and 92: bizfunction 1 keeps 91, and purchasehold true keeps 92. Org 2
     * with number 03 and name partner finds 93. A null org throws.
     */
    @Test
    void queryPmSupplierListOfOrg() {
        assertEquals(Arrays.asList(91L, 92L), values(service.queryPmSupplierList(1L, null, null, 0, 10, null, null).get("list"), "id"));
        assertEquals(2, service.queryPmSupplierList(1L, null, null, 1, 1, null, null).get("totalCount"));
        assertEquals(Collections.singletonList(91L), values(service.queryPmSupplierList(1L, "1", null, 0, 10, null, null).get("list"), "id"));
        assertEquals(Collections.singletonList(92L), values(service.queryPmSupplierList(1L, null, true, 0, 10, null, null).get("list"), "id"));
        assertEquals(Collections.singletonList(93L), values(service.queryPmSupplierList(2L, null, null, 0, 10, "03", "partner").get("list"), "id"));
        assertThrows(IllegalArgumentException.class, () -> service.queryPmSupplierList(null, null, null, 0, 10, null, null));
    }
}
