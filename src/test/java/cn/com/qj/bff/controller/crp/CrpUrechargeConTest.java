package cn.com.qj.bff.controller.crp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.qj.bff.BffTestSupport;

import java.math.BigDecimal;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Record 3 is changed and deleted, record 2 has its money changed, so tests that read them must
 * not rely on fixed amounts.
 */
class CrpUrechargeConTest extends BffTestSupport {

    private static final String URL = "/web/crp/CrpUrecharge/";

    private final MockHttpSession buyer = signIn("B001");

    @Test
    void getUpdateStateAndDeleteQuota() throws Exception {
        assertEquals("B001", call(buyer, URL + "getCrpUrecharge.json", "rechargeId", "1").get("userinfoCode").asText());
        // An empty id gives an empty body, which call() turns into null.
        assertNull(call(buyer, URL + "getCrpUrecharge.json", "rechargeId", ""));
        // No rechargeId at all is refused with errorCode -1, not an error status.
        assertEquals("-1", call(buyer, URL + "deleteCrpUrecharge.json").get("errorCode").asText());

        call(buyer, URL + "updateCrpUrecharge.json", "rechargeId", "3", "rechargeAperiod", "45");
        JsonNode quota = call(buyer, URL + "getCrpUrecharge.json", "rechargeId", "3");
        assertEquals("45", quota.get("rechargeAperiod").asText());
        assertEquals("Buyer Two", quota.get("userInfoCompname").asText());

        // The state change only applies when oldDataState matches the stored state; record 3 is at
        // 0, so 1 is refused.
        JsonNode refused = call(buyer, URL + "updateCrpUrechargeState.json", "rechargeId", "3", "dataState", "2", "oldDataState", "1");
        assertEquals("-1", refused.get("errorCode").asText());
        call(buyer, URL + "updateCrpUrechargeState.json", "rechargeId", "3", "dataState", "2", "oldDataState", "0");
        assertEquals(2, call(buyer, URL + "getCrpUrecharge.json", "rechargeId", "3").get("dataState").asInt());

        assertEquals("success", call(buyer, URL + "deleteCrpUrecharge.json", "rechargeId", "3").get("errorCode").asText());
        assertNull(call(buyer, URL + "getCrpUrecharge.json", "rechargeId", "3"));
    }

    @Test
    void queryPageFiltersAndExports() throws Exception {
        JsonNode page = call(buyer, URL + "queryCrpUrechargePage.json", "userInfoCompname", "One");
        assertEquals(2, page.get("total").asInt());
        // Two companies match "One"; the B001 record comes second.
        assertEquals("B001", page.get("list").get(1).get("userinfoCode").asText());

        call(buyer, URL + "queryCrpUrechargePage.json", "userinfoCode", "B001", "exportFlag", "true");
        List<List<String>> rows = sheet(null);
        assertEquals(List.of("企业账号", "公司简称", "申请信保额度", "申请账期", "申请类型", "批复状态", "创建时间"), rows.get(0));
        // Numbers and dates arrive as text cells: 12000, 30, and dates as yyyy-MM-dd HH:mm:ss.
        assertEquals(List.of("buyer1@example.com", "Buyer One", "12000", "30", "0", "1", "2026-11-02 09:00:00"), rows.get(1));
        // Header plus the two quotas of B001.
        assertEquals(3, rows.size());
    }

    @Test
    void queryPageRuleConvertsRatedQuota() throws Exception {
        // Read rather than fixed, since changeAvailableQuota lowers this same record and test
        // order is not fixed.
        BigDecimal available = call(buyer, URL + "getCrpUrecharge.json", "rechargeId", "2").get("rechargeSmoney").decimalValue();
        JsonNode list = call(buyer, URL + "queryCrpUrechargePageRule.json", "userinfoCode", "B001").get("list");
        assertEquals(new BigDecimal("10000"), list.get(0).get("rechargeAllmoney").decimalValue());
        // The second quota is converted: 1000 x 8.023 = 8023, with 8.023 = 7.1 x 1.13. compareTo
        // ignores scale, so 8023.000 still matches where equals would not.
        assertEquals(0, new BigDecimal("8023").compareTo(list.get(1).get("rechargeAllmoney").decimalValue()));
        // available money x rate 7.1 x 1.13
        assertEquals(0, available.multiply(new BigDecimal("8.023")).compareTo(list.get(1).get("rechargeSmoney").decimalValue()));
    }

    @Test
    void changeAvailableQuota() throws Exception {
        BigDecimal before = call(buyer, URL + "getCrpUrecharge.json", "rechargeId", "2").get("rechargeSmoney").decimalValue();
        JsonNode changed = call(buyer, URL + "changeAvailableQuota.json", "userinfoCode", "B001", "rechargeType", "1", "changeMoney", "-100.5");
        // A negative changeMoney lowers the available money by 100.5; the answer holds the changed
        // record.
        assertEquals(0, before.subtract(new BigDecimal("100.5")).compareTo(changed.get("dataObj").get("rechargeSmoney").decimalValue()));

        // A user with no quota of that type is refused with -1.
        JsonNode none = call(buyer, URL + "changeAvailableQuota.json", "userinfoCode", "B999", "rechargeType", "1", "changeMoney", "5");
        assertEquals("-1", none.get("errorCode").asText());
    }

    @Test
    void checkCrpRecharge() throws Exception {
        assertEquals("B001", call(buyer, URL + "checkCrpRecharge.json", "userInfoCode", "B001").get("dataObj").get("userinfoCode").asText());
        // No quota yields a JSON null dataObj, not a missing field.
        assertTrue(call(buyer, URL + "checkCrpRecharge.json", "userInfoCode", "B999").get("dataObj").isNull());
    }

    @Test
    void queryMoneyByTypeAndByMode() throws Exception {
        JsonNode byType = call(buyer, URL + "queryCrpURechargeMoney.json").get("dataObj");
        assertEquals("0", byType.get(0).get("rechargeType").asText());
        assertEquals(10000, byType.get(0).get("rechargeAllmoney").asInt());
        assertEquals(1000, byType.get(1).get("rechargeAllmoney").asInt());
        // A user without quotas still gets both type entries, filled with zeros.
        JsonNode none = call(signIn("B999"), URL + "queryCrpURechargeMoney.json").get("dataObj");
        assertEquals(0, none.get(0).get("rechargeAllmoney").asInt());
        assertEquals(0, none.get(1).get("rechargeSmoney").asInt());
        // Without a session this endpoint answers a msg, while the Str variant below answers
        // errorCode -1.
        assertEquals("未登录", call(null, URL + "queryCrpURechargeMoney.json").get("msg").asText());

        // used less repaid, over the grants of the mode that have not ended
        JsonNode byMode = call(buyer, URL + "queryCrpURechargeMoneyStr.json").get("dataObj");
        assertEquals(2000, byMode.get(0).get("rechargeUmoney").asInt());
        assertEquals(200, byMode.get(1).get("rechargeUmoney").asInt());
        assertEquals("-1", call(null, URL + "queryCrpURechargeMoneyStr.json").get("errorCode").asText());
    }

    @Test
    void totalOfGrantedValidGrants() throws Exception {
        // 10000 for B001; a user with no grants gets 0, not null.
        assertEquals(10000, call(buyer, URL + "queryCrpRechargeTotalAccount.json").get("dataObj").asInt());
        assertEquals(0, call(signIn("B999"), URL + "queryCrpRechargeTotalAccount.json").get("dataObj").asInt());
    }
}
