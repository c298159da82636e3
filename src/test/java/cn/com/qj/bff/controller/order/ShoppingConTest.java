/*
 * Exercises the cart controller: creating, updating and deleting carts, adding goods through each
 * add endpoint, editing cart lines, previewing settlement and placing an order from checked lines.
 * Each test signs in as its own buyer, S001 to S010, so carts in the shared backend do not mix.
 * lines() flattens every cart of the buyer into skuCode xN strings and lineId() picks a line by
 * position in the line page, so most asserts compare whole cart contents after a run of calls. By
 * the asserts, SKU id 1 is SKU-G100, 3 is SKU-G200, 4 is SKU-G300 and 5 is SKU-G900.
 */
package cn.com.qj.bff.controller.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.com.qj.bff.BffTestSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class ShoppingConTest extends BffTestSupport {

    private static final String URL = "/web/oc/shopping/";

    /** the buyer's cart lines as "skuCode x goodsNum", cart by cart */
    private List<String> lines(MockHttpSession buyer) throws Exception {
        // Lines are kept in the order the page returns carts and their lines, so list comparisons
        // depend on that order.
        List<String> lines = new ArrayList<>();
        for (JsonNode cart : call(buyer, URL + "queryShoppingPage.json").get("list")) {
            for (JsonNode line : cart.get("shoppingGoodsList")) {
                lines.add(line.get("skuCode").asText() + " x" + line.get("goodsNum").asText());
            }
        }
        return lines;
    }

    private String lineId(MockHttpSession buyer, int index) throws Exception {
        // Reads the flat line page, not the carts; index 0 is the first line in that page's order.
        return call(buyer, URL + "queryShoppingGoodsPage.json").get("list").get(index).get("shoppingGoodsId").asText();
    }

    @Test
    void cartSaveGetUpdateStateDelete() throws Exception {
        MockHttpSession buyer = signIn("S001");
        // The returned shoppingId is used by every later call in this test.
        String id = call(buyer, URL + "saveShopping.json", "memberCode", "M001", "channelCode", "CH01").get("dataObj").get("shoppingId").asText();
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1", "goodsNum", "2");
        JsonNode cart = call(buyer, URL + "getShopping.json", "shoppingId", id);
        assertEquals("S001", cart.get("memberBcode").asText());
        // 25 = 2 × 12.5 for SKU id 1, which shows the line went into this cart.
        assertEquals(25, cart.get("shoppingMoney").asInt());

        call(buyer, URL + "updateShopping.json", "shoppingId", id, "channelCode", "CH09");
        assertEquals("CH09", call(buyer, URL + "getShopping.json", "shoppingId", id).get("channelCode").asText());
        // The change is guarded by oldDataState: the cart is in state 0, so an expected 5 is
        // refused with -1.
        assertEquals("-1", call(buyer, URL + "updateShoppingState.json", "shoppingId", id, "dataState", "1", "oldDataState", "5").get("errorCode").asText());
        call(buyer, URL + "updateShoppingState.json", "shoppingId", id, "dataState", "1", "oldDataState", "0");
        JsonNode page = call(buyer, URL + "queryShoppingPage.json");
        assertEquals(1, page.get("total").asInt());
        assertEquals(1, page.get("list").get(0).get("dataState").asInt());

        call(buyer, URL + "deleteShopping.json", "shoppingId", id);
        // A deleted cart gives an empty body, which call turns into null.
        assertNull(call(buyer, URL + "getShopping.json", "shoppingId", id));
    }

    @Test
    void countLinesOverChannelsAndInChannel() throws Exception {
        MockHttpSession buyer = signIn("S002");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "5");
        // wishLists counts 2 lines here and shoppingList 1, so only one of the two SKUs is counted
        // by shoppingList.
        assertEquals(2, call(buyer, URL + "wishLists.json").get("list").get(0).asInt());
        assertEquals(1, call(buyer, URL + "shoppingList.json").get("list").get(0).asInt());
        assertNull(call(null, URL + "wishLists.json"));
    }

    @Test
    void addingTheSameSkuSumsOneLine() throws Exception {
        MockHttpSession buyer = signIn("S003");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1", "goodsNum", "2");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1", "goodsNum", "3");
        // A missing goodsNum counts as 1: 2 + 3 + 1 = 6, all on one line.
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1");
        assertEquals(List.of("SKU-G100 x6"), lines(buyer));
        // A line added this way starts checked (checkState 1).
        assertEquals(1, call(buyer, URL + "queryShoppingGoodsPage.json").get("list").get(0).get("checkState").asInt());

        // SKU id 99 does not exist, so the add fails with -1.
        assertEquals("-1", call(buyer, URL + "addShoppingGoods.json", "skuId", "99").get("errorCode").asText());
        assertEquals("未登录", call(null, URL + "addShoppingGoods.json", "skuId", "1").get("msg").asText());
    }

    @Test
    void everyAddFormFindsItsSku() throws Exception {
        MockHttpSession buyer = signIn("S004");
        call(buyer, URL + "addShoppingGoodss.json", "skuId", "1");
        call(buyer, URL + "addShoppingGoodsByCode.json", "skuCode", "SKU-G100");
        call(buyer, URL + "addShoppingGoodsByNo.json", "skuNo", "G100-1");
        call(buyer, URL + "addShoppingGoodsForNo.json", "skuNo", "G200-1", "goodsNum", "2");
        call(buyer, URL + "addShoppingGoodsCode.json", "goodsBeanStr", "{\"skuCode\":\"SKU-G300\",\"goodsNum\":3}");
        call(buyer, URL + "addShoppingGoodsBySpec.json", "goodsCode", "GC100", "specStr", "M8");
        call(buyer, URL + "addBatchShoppingGoods.json", "goodsBeanListJson", "[{\"skuId\":4},{\"skuCode\":\"SKU-G200\"}]");
        call(buyer, URL + "addBatchShoppingsGoods.json", "goodsBeanListJson", "[{\"skuId\":4}]");
        call(buyer, URL + "addBatchShoppingGoodsNew.json", "goodsBeanListJson", "[{\"skuId\":4}]");
        call(buyer, URL + "addShoppingGoodsForCh.json", "skuId", "5");
        // SKU-G100 gets 1 each from addShoppingGoodss, ByCode and ByNo (skuNo G100-1); SKU-G200
        // gets 2 from ForNo plus 1 from the batch skuCode; SKU-G300 gets 3 from goodsBeanStr plus
        // 1 from each of the three batch calls with skuId 4; spec M8 of GC100 is SKU-G100-8; skuId
        // 5 is SKU-G900.
        assertEquals(List.of("SKU-G100 x3", "SKU-G200 x3", "SKU-G300 x6", "SKU-G100-8 x1", "SKU-G900 x1"), lines(buyer));

        assertEquals("-1", call(buyer, URL + "addShoppingGoodsByCode.json", "skuCode", "NOPE").get("errorCode").asText());
        // skuNo G900-1 is refused with -1 even though SKU-G900 is already in the cart through
        // skuId 5.
        assertEquals("-1", call(signIn("S004"), URL + "addShoppingGoodsForNo.json", "skuNo", "G900-1").get("errorCode").asText());
        // Failures come back in dataObj keyed goodsCode-goodsName: M10 fails, while M6, absent
        // from the map, is added to SKU-G100, raising it from 3 to 4 below.
        JsonNode failed = call(buyer, URL + "addBatchShoppingGoodsBySpec.json", "rsSkuDomainListJson",
                "[{\"goodsCode\":\"GC100\",\"goodsName\":\"M10\"},{\"goodsCode\":\"GC100\",\"goodsName\":\"M6\"}]");
        assertEquals("-1", failed.get("errorCode").asText());
        assertEquals(1, failed.get("dataObj").size());
        assertEquals("商品不存在", failed.get("dataObj").get("GC100-M10").asText());
        // G300-1 adds 2 to SKU-G300 (6 to 8), and the unknown skuNo ZZZ comes back in dataObj.
        JsonNode imported = call(buyer, URL + "importShoppingGoods.json", "goodsBeannStr", "[{\"skuNo\":\"G300-1\",\"goodsNum\":2},{\"skuNo\":\"ZZZ\"}]");
        assertEquals("[\"ZZZ\"]", imported.get("dataObj").toString());
        assertEquals(List.of("SKU-G100 x4", "SKU-G200 x3", "SKU-G300 x8", "SKU-G100-8 x1", "SKU-G900 x1"), lines(buyer));
    }

    @Test
    void cartLineOperations() throws Exception {
        MockHttpSession buyer = signIn("S005");
        MockHttpSession other = signIn("S006");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "3");
        // The cart code is read from the page so a line can be inserted straight into this cart.
        String shoppingCode = call(buyer, URL + "queryShoppingPage.json").get("list").get(0).get("shoppingCode").asText();
        // The price is passed in as pricesetNprice.
        String inserted = call(buyer, URL + "insertShoppingGoods.json", "shoppingCode", shoppingCode, "skuCode", "SKU-G300",
                "pricesetNprice", "3.2", "goodsNum", "1").get("dataObj").get("shoppingGoodsId").asText();
        String first = lineId(buyer, 0);

        call(buyer, URL + "updateShoppingGoods.json", "shoppingGoodsId", inserted, "memo", "m");
        // The line goes in as JSON; the memo set by the previous call survives it, as the asserts
        // below check.
        call(buyer, URL + "updateShoppingGood.json", "goodsStr", "{\"shoppingGoodsId\":" + inserted + ",\"goodsNum\":5}");
        JsonNode line = call(buyer, URL + "getShoppingGoods.json", "shoppingGoodsId", inserted);
        assertEquals("m", line.get("memo").asText());
        assertEquals(5, line.get("goodsNum").asInt());
        call(buyer, URL + "updateShoppingGoodsState.json", "shoppingGoodsId", inserted, "dataState", "1");
        // Only the inserted line is in dataState 1.
        assertEquals(1, call(buyer, URL + "queryShoppingGoodsPage.json", "dataState", "1").get("total").asInt());

        // A line of another buyer is refused with a message in a 200 body, not an HTTP error.
        assertEquals("越权操作", call(other, URL + "updateShoppingGoodsPmInfo.json", "shoppingGoodsId", first, "promotionCode", "PM").get("msg").asText());
        call(buyer, URL + "updateShoppingGoodsPmInfo.json", "shoppingGoodsId", first, "promotionCode", "PM");
        assertEquals("PM", call(buyer, URL + "getShoppingGoods.json", "shoppingGoodsId", first).get("promotionCode").asText());

        // The whole cart is unchecked by shoppingCode, then line first is checked again by id; the
        // other buyer's uncheck returns normally but changes nothing, so exactly one line stays
        // checked.
        call(buyer, URL + "updateShoppingGoodsCheckState.json", "shoppingCode", shoppingCode, "checkState", "0");
        call(buyer, URL + "updateShoppingGoodsCheckState.json", "shoppingGoodsIdStr", first, "checkState", "1");
        call(other, URL + "updateShoppingGoodsCheckState.json", "shoppingGoodsIdStr", first, "checkState", "0");
        assertEquals(1, call(buyer, URL + "queryShoppingGoodsPage.json", "checkState", "1").get("total").asInt());

        call(buyer, URL + "updateShoppingGoodsNum.json", "shoppingGoodsId", first, "amount", "7");
        // The other buyer's quantity change answers with an empty body and leaves the line at 7.
        assertNull(call(other, URL + "updateShoppingGoodsNum.json", "shoppingGoodsId", first, "amount", "9"));
        call(buyer, URL + "updateShoppingGoodsNumList.json", "shoppingGoodsStr", "[{\"shoppingGoodsId\":" + inserted + ",\"goodsNum\":8}]");
        // An id not in the cart fails the whole list with -1.
        assertEquals("-1", call(buyer, URL + "updateShoppingGoodsNumList.json", "shoppingGoodsStr", "[{\"shoppingGoodsId\":99999,\"goodsNum\":1}]").get("errorCode").asText());
        // S006 never added goods, so even an empty list answers with the empty-cart message.
        assertEquals("购物车为空", call(other, URL + "updateShoppingGoodsNumList.json", "shoppingGoodsStr", "[]").get("msg").asText());
        // lineId(buyer, 1) is the SKU-G200 line, raised from 1 to 4.
        call(buyer, URL + "updateShoppingGoodsNumBatch.json", "goodsListStr", "[{\"shoppingGoodsId\":" + lineId(buyer, 1) + ",\"goodsNum\":4}]");
        // SKU-G100 went 1 to 7 by updateShoppingGoodsNum, SKU-G200 1 to 4 by the batch, SKU-G300 1
        // to 5 to 8 by updateShoppingGood and the list update.
        assertEquals(List.of("SKU-G100 x7", "SKU-G200 x4", "SKU-G300 x8"), lines(buyer));

        // The other buyer's batch delete is ignored without an error: all 3 lines remain, whereas
        // the single delete below gets an explicit refusal.
        call(other, URL + "deleteShoppingGoodsBatch.json", "shoppingGoodsIdStr", first + "," + inserted);
        assertEquals("越权操作", call(other, URL + "deleteShoppingGoods.json", "shoppingGoodsId", first).get("msg").asText());
        assertEquals(3, lines(buyer).size());
        call(buyer, URL + "deleteShoppingGoodsBatch.json", "shoppingGoodsIdStr", first + "," + inserted);
        // After the batch delete only the SKU-G200 line remains, at index 0.
        call(buyer, URL + "deleteShoppingGoods.json", "shoppingGoodsId", lineId(buyer, 0));
        assertEquals(List.of(), lines(buyer));
    }

    @Test
    void settlementPreviews() throws Exception {
        MockHttpSession buyer = signIn("S007");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1", "goodsNum", "2");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "3");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "5");
        JsonNode preview = call(buyer, URL + "queryShoppingToContract.json", "shoppingGoodsIdStr", lineId(buyer, 0) + "," + lineId(buyer, 2), "contractPmode", "1");
        assertEquals(2, preview.size());
        // 25 = 2 × 12.5, and that preview holds only the one selected line.
        assertEquals(25, preview.get(0).get("shoppingMoney").asInt());
        assertEquals(1, preview.get(0).get("shoppingGoodsList").size());
        assertEquals("M002", preview.get(1).get("memberCode").asText());
        assertEquals("1", preview.get(1).get("contractPmode").asText());

        // 60 / 4 = 15 per unit for SKU id 2, priced from the SKU without touching the cart.
        assertEquals(60, call(buyer, URL + "queryToContract.json", "skuId", "2", "goodsNum", "4").get(0).get("shoppingMoney").asInt());
        // goodsNum defaults to 1, so the money equals the unit price 3.2.
        assertEquals(3.2, call(buyer, URL + "queryToContractCode.json", "skuCode", "SKU-G300").get(0).get("shoppingMoney").asDouble());
        JsonNode list = call(buyer, URL + "queryToContractCodeList.json", "goodsBeanStr",
                "[{\"skuCode\":\"SKU-G200\",\"goodsNum\":5},{\"skuId\":2},{\"skuId\":5}]");
        // The three goods come back as two previews.
        assertEquals(2, list.size());
        assertEquals(19, list.get(0).get("shoppingMoney").asInt());
        // The cart is unchanged, so none of the previews above adds lines.
        assertEquals(List.of("SKU-G100 x2", "SKU-G200 x1", "SKU-G900 x1"), lines(buyer));
    }

    @Test
    void importGoodsListByGoodsNumber() throws Exception {
        MockHttpSession buyer = signIn("S008");
        JsonNode answer = call(buyer, URL + "importGoodsList.json", "channelCodeStr", "CH01",
                "data", "[{\"goodsNo\":\"G300\",\"goodsNum\":3,\"operationsTime\":\"2026-12-20\"}]").get("dataObj");
        // 9.6 = 3 × 3.2, the SKU-G300 price; dataObj holds the previews at index 0 and the goods
        // rows at index 1.
        assertEquals(9.6, answer.get(0).get(0).get("shoppingMoney").asDouble());
        assertEquals("G300", answer.get(1).get(0).get("goodsNo").asText());
        // The search endpoint maps goods number G300 to SKU-G300.
        assertEquals("SKU-G300", call(buyer, "/web/es/searchengine/find.json", "searchParam", "G300").get("list").get(0).get("skuCode").asText());

        JsonNode error = call(buyer, URL + "importGoodsList.json", "channelCodeStr", "CH01",
                "data", "[{\"goodsNo\":\"G300\",\"goodsNum\":1},{\"goodsNo\":\"NOPE\",\"goodsNum\":1}]");
        // One unknown goodsNo fails the whole import with errorCode error, not -1; the message
        // starts with the entry's zero-based position, 1 for NOPE.
        assertEquals("error", error.get("errorCode").asText());
        assertEquals("[\"1:NOPE不存在。\"]", error.get("dataObj").toString());
    }

    @Test
    void orderFromCheckedLines() throws Exception {
        MockHttpSession buyer = signIn("S009");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "1", "goodsNum", "2");
        call(buyer, URL + "addShoppingGoods.json", "skuId", "3");
        call(buyer, URL + "updateShoppingGoodsCheckState.json", "shoppingGoodsIdStr", lineId(buyer, 1), "checkState", "0");

        // One contract code comes back for the checked SKU-G100 line, which then leaves the cart.
        JsonNode codes = call(buyer, URL + "saveContractByOcShopping.json", "contractTypepro", "00").get("dataObj");
        assertEquals(1, codes.size());
        assertEquals(List.of("SKU-G200 x1"), lines(buyer));
        JsonNode ordered = call(buyer, "/web/oc/refundclsbuy/queryContractGoodsPageForBuy.json").get("list");
        assertEquals(1, ordered.size());
        assertEquals(codes.get(0).asText(), ordered.get(0).get("contractBillcode").asText());
        // The ordered line keeps 12.5, the unit price of SKU id 1 seen in the cart tests.
        assertEquals(12.5, ordered.get(0).get("contractGoodsPrice").asDouble());

        // Without contractTypepro the call fails with -1.
        assertEquals("-1", call(buyer, URL + "saveContractByOcShopping.json").get("errorCode").asText());
    }

    @Test
    void rebateSharesAddUpExactly() throws Exception {
        MockHttpSession buyer = signIn("S010");
        // Goods totals are 10 × 1, 5 × 2 and 10 × 1, so 10 each and 30 in all; the settlements add
        // up to 6 + 4 = 10 to share.
        String contract = "{\"memberBcode\":\"BUYER\",\"goodsList\":[{\"contractGoodsPrice\":10,\"goodsNum\":1},"
                + "{\"contractGoodsPrice\":5,\"goodsNum\":2},{\"contractGoodsPrice\":10,\"goodsNum\":1}],"
                + "\"ocContractSettlList\":[{\"contractSettlGmoney\":6},{\"contractSettlGmoney\":4}]}";
        JsonNode goods = call(buyer, URL + "querySettlementToReb.json", "ocContract", contract.replace("BUYER", "S010")).get("dataObj").get("goodsList");
        // Each line's share is 10 × 10 / 30 = 3.333..., giving 3.33 for the first two, while the
        // last takes the rest, 10 − 6.66 = 3.34, so the shares sum to exactly 10.
        assertEquals(List.of(new BigDecimal("3.33"), new BigDecimal("3.33"), new BigDecimal("3.34")), List.of(goods.get(0).get("contractGoodsRebmoney").decimalValue(),
                goods.get(1).get("contractGoodsRebmoney").decimalValue(), goods.get(2).get("contractGoodsRebmoney").decimalValue()));

        // The buyer in the JSON must match the session's: B001 differs from S010 and is refused.
        assertEquals("账户不一致", call(buyer, URL + "querySettlementToReb.json", "ocContract", contract.replace("BUYER", "B001")).get("msg").asText());
        // An empty goods list is refused.
        assertEquals("数据错误", call(buyer, URL + "querySettlementToReb.json", "ocContract", "{\"memberBcode\":\"S010\",\"goodsList\":[]}").get("msg").asText());
        // Replacing 10, and 5, with 0, zeroes every price while the settlements stay at 10, so a
        // zero goods total is refused as well.
        assertEquals("数据错误", call(buyer, URL + "querySettlementToReb.json", "ocContract",
                contract.replace("BUYER", "S010").replace("10,", "0,").replace("5,", "0,")).get("msg").asText());
    }
}
