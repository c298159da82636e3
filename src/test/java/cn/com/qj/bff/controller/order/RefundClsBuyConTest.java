/*
 * Exercises the buyer-side refund controller: saving a refund claim from JSON, reading it back,
 * paging a buyer's claims and their goods lines, and exporting them to workbooks, directly and in
 * the background. Claims are saved by claim() under distinct buyer codes R001 to R005, so paging
 * and exports see only that buyer's data. The last three tests create nothing and check contract
 * and shipped goods the backend already holds for buyers B001 and B002, including order and
 * prices.
 */
package cn.com.qj.bff.controller.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.qj.bff.BffTestSupport;
import cn.com.qj.bff.domain.oc.RefundType;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class RefundClsBuyConTest extends BffTestSupport {

    private static final String URL = "/web/oc/refundclsbuy/";

    private JsonNode claim(String buyer, String goodsNo) throws Exception {
        // Every claim is on contract CT0001 for 2 goods and 25 in money; only the goods number
        // varies, and dataObj is the saved record.
        return call(signIn(buyer), URL + "saveRefundForBuy.json", "params", "{\"contractBillcode\":\"CT0001\",\"goodsNo\":\""
                + goodsNo + "\",\"refundGoodsNum\":2,\"refundMoney\":25,\"refundEx\":\"broken\"}").get("dataObj");
    }

    @Test
    void saveAndGetClaim() throws Exception {
        JsonNode saved = claim("R001", "G100");
        // memberBcode was not posted; it comes from the session's userPcode.
        assertEquals("R001", saved.get("memberBcode").asText());
        // refundType is not in the request; the save sets it to the USER code.
        assertEquals(RefundType.USER.getCode(), saved.get("refundType").asText());
        assertEquals("broken", call(null, URL + "getRefundForBuy.json", "refundId", saved.get("refundId").asText()).get("refundEx").asText());
        // An empty refundId gives an empty body, which call turns into null.
        assertNull(call(null, URL + "getRefundForBuy.json", "refundId", ""));

        // Without a session the answer carries the not-signed-in message.
        assertEquals("未登录", call(null, URL + "saveRefundForBuy.json", "params", "{}").get("msg").asText());
        // Signed in but with broken JSON, the answer is errorCode -1.
        assertEquals("-1", call(signIn("R001"), URL + "saveRefundForBuy.json", "params", "{bad").get("errorCode").asText());
    }

    @Test
    void buyerSeesOwnClaimsOnly() throws Exception {
        claim("R002", "G100");
        // R003's claim on the same goods must not show up in R002's page.
        claim("R003", "G100");
        JsonNode page = call(signIn("R002"), URL + "queryRefundPageForBuy.json");
        assertEquals(1, page.get("total").asInt());
        assertEquals("R002", page.get("list").get(0).get("memberBcode").asText());
        // A tenantCode parameter alone does not widen the query: without a session the total is 0.
        assertEquals(0, call(null, URL + "queryRefundPageForBuy.json", "tenantCode", "00000000").get("total").asInt());
    }

    @Test
    void claimLinesAndTheirExcel() throws Exception {
        claim("R004", "G400");
        MockHttpSession buyer = signIn("R004");
        // The goods page lists claim lines, so G400 comes from the claim above.
        assertEquals("G400", call(buyer, URL + "queryRefundGoodsPageForMem.json").get("list").get(0).get("goodsNo").asText());
        assertTrue(call(null, URL + "queryRefundGoodsPageForMem.json").get("list").isNull());

        call(buyer, URL + "queryRefundGoodsPageForMem.json", "exportFlag", "true");
        List<List<String>> rows = sheet(null);
        // Columns are checked by position: column 1 holds the contract code and column 2 the goods
        // number.
        assertEquals(List.of("退款单号", "订单号", "商品编号"), rows.get(0).subList(0, 3));
        assertEquals(List.of("CT0001", "G400"), rows.get(1).subList(1, 3));
        assertEquals(2, rows.size());

        JsonNode file = call(buyer, URL + "queryFlowingWaterExcel.json").get("dataObj");
        assertEquals("u-R004", file.get("fileOwner").asText());
        // queryFlowingWaterExcel must produce exactly the rows of the export above.
        assertEquals(rows, sheet(file.get("fileUrl").asText()));
    }

    @Test
    void refundExcelInBackground() throws Exception {
        claim("R005", "G500");
        // refundExcel answers success at once; the workbook is written afterwards.
        assertEquals("success", call(signIn("R005"), URL + "refundExcel.json").get("errorCode").asText());
        List<List<String>> rows = sheet(null);
        // Until the new file appears, sheet(null) may return an older workbook from another test,
        // so it polls up to 50 times, 100 ms apart (about 5 s), for a header holding the status
        // column.
        for (int i = 0; i < 50 && !rows.get(0).contains("状态"); i++) {
            Thread.sleep(100);
            rows = sheet(null);
        }
        assertEquals(List.of("退款单号", "订单号", "退款金额", "状态", "申请时间"), rows.get(0));
        // anyMatch keeps the check independent of row order and count; 25 is the refundMoney from
        // claim().
        assertTrue(rows.stream().anyMatch(row -> row.size() > 2 && "25".equals(row.get(2))));
        assertEquals("未登录", call(null, URL + "refundExcel.json").get("msg").asText());
    }

    @Test
    void buyersOrderedGoods() throws Exception {
        // No data is created here; B002 has one ordered line, on CT0002.
        JsonNode page = call(signIn("B002"), URL + "queryContractGoodsPageForBuy.json");
        assertEquals(1, page.get("total").asInt());
        assertEquals("CT0002", page.get("list").get(0).get("contractBillcode").asText());
    }

    @Test
    void shippedGoodsPricedFromFinishedLine() throws Exception {
        JsonNode list = call(signIn("B001"), URL + "querySendGoodsPageForBuy.json").get("list");
        assertEquals(3, list.size());
        assertEquals(12.5, list.get(1).get("contractGoodsPrice").asDouble());
        assertTrue(list.get(2).get("contractGoodsPrice").isNull());
    }

    @Test
    void historyGoodsOldestFirstPriced() throws Exception {
        JsonNode list = call(signIn("B001"), URL + "queryCoOrderGoodsPageForBuy.json").get("list");
        // G300 appears at both ends and carries the same price 3.2 each time, while G100 is 12.5.
        assertEquals(List.of("G300", "G100", "G300"), List.of(list.get(0).get("goodsNo").asText(),
                list.get(1).get("goodsNo").asText(), list.get(2).get("goodsNo").asText()));
        assertEquals(List.of(3.2, 12.5, 3.2), List.of(list.get(0).get("contractGoodsPrice").asDouble(),
                list.get(1).get("contractGoodsPrice").asDouble(), list.get(2).get("contractGoodsPrice").asDouble()));
    }
}
