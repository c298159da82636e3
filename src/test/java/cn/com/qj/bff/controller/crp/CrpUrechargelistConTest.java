/*
 * Exercises the CrpUrechargelist controller end to end: saving flows from a JSON array, fetching
 * one by id, paging a signed-in user's flows and exporting them to workbooks in several templates.
 * Each test saves under its own user code, F001 to F006, and then reads back only that user's
 * rows, since the backend and the file folder are shared. Exports are followed by sheet(null) or
 * sheet(fileUrl) to check header width, row count and converted cell texts.
 */
package cn.com.qj.bff.controller.crp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.qj.bff.BffTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class CrpUrechargelistConTest extends BffTestSupport {

    private static final String URL = "/web/crp/CrpUrechargelist/";

    private JsonNode save(String userinfoCode, String flowsJson) throws Exception {
        // The USER placeholder in flowsJson becomes the signed-in code, so each flow belongs to
        // the session's user and the page queries find it.
        return call(signIn(userinfoCode), URL + "saveCrpUrechargelist.json", "paramStr", flowsJson.replace("USER", userinfoCode));
    }

    @Test
    void saveAndGetFlows() throws Exception {
        JsonNode saved = save("F001", "[{\"userinfoCode\":\"USER\",\"rechargeOpno\":\"NO-1\"},{\"userinfoCode\":\"USER\"}]");
        // tenantCode is not in the posted JSON; the saved flow takes it from the session.
        assertEquals("00000000", saved.get("dataObj").get(0).get("tenantCode").asText());
        String id = saved.get("dataObj").get(0).get("urechargelistId").asText();
        // Fetching by id needs no session.
        assertEquals("NO-1", call(null, URL + "getCrpUrechargelist.json", "urechargelistId", id).get("rechargeOpno").asText());

        // An unparseable paramStr answers with errorCode -1 in a 200 body, not an HTTP error.
        assertEquals("-1", call(null, URL + "saveCrpUrechargelist.json", "paramStr", "not json").get("errorCode").asText());
    }

    @Test
    void queryUsersFlowsNewestFirst() throws Exception {
        save("F002", "[{\"userinfoCode\":\"USER\",\"rechargeName10\":\"授信申请\",\"rechargeOpno\":\"NO-1\",\"rechargeOpcode\":\"OP-1\"},"
                + "{\"userinfoCode\":\"USER\",\"rechargeOpno\":\"NO-2\",\"rechargeUrl\":\"PAY20261101001\"}]");
        // F003's flow is there to prove the page below filters by the session's user: total is 2,
        // not 3.
        save("F003", "[{\"userinfoCode\":\"USER\",\"rechargeOpno\":\"NO-3\"}]");
        MockHttpSession user = signIn("F002");

        JsonNode page = call(user, URL + "queryCrpUrechargelistPage.json");
        assertEquals(2, page.get("total").asInt());
        // NO-2 was saved last yet comes first, so the page is ordered newest first.
        assertEquals("NO-2", page.get("list").get(0).get("rechargeOpno").asText());
        // rechargeName9 was not posted; ylwallet is filled in on the way back for this flow, the
        // one carrying a rechargeUrl.
        assertEquals("ylwallet", page.get("list").get(0).get("rechargeName9").asText());
        // The older flow shows OP-1, its rechargeOpcode, in place of the posted NO-1, and
        // filtering by rechargeOpno OP-1 below matches it.
        assertEquals("OP-1", page.get("list").get(1).get("rechargeOpno").asText());

        JsonNode byOpcode = call(user, URL + "queryCrpUrechargelistPage.json", "rechargeOpno", "OP-1");
        assertEquals(1, byOpcode.get("total").asInt());
        // Without a session the list is null rather than every user's flows.
        assertTrue(call(null, URL + "queryCrpUrechargelistPage.json").get("list").isNull());
    }

    @Test
    void exportEachTemplate() throws Exception {
        save("F004", "[{\"userinfoCode\":\"USER\",\"rechargeName10\":\"授信失效\",\"rechargeOpcode\":\"OP-4\",\"rechargeSmoney\":12.5,"
                + "\"rechargeUrl\":\"PAY20261101001\",\"businessOrderno\":\"BO-4\"}]");
        // Keys are excelTemplate values, the empty key selecting the default layout; each value is
        // the column list whose size the header width must match.
        Map<String, List<?>> templates = Map.of(
                "CrpUrechargeayd", ExcelExportTemplate.covertBalanceMsHeadExcelParam(),
                "Creditayd", ExcelExportTemplate.covertCreditExcelParam(),
                "CrpUrechargelist", ExcelExportTemplate.covertCrpUrechargelistParam(),
                "CrpUrechargelistHistory", ExcelExportTemplate.covertCrpUrechargelistHistoryParam(),
                "", ExcelExportTemplate.CrpUrechargelistPageExcelParam());
        // Map.of has no fixed order, which does no harm because each export is read back at once
        // as the newest file.
        for (Map.Entry<String, List<?>> template : templates.entrySet()) {
            call(signIn("F004"), URL + "queryCrpUrechargelistPage.json", "exportFlag", "true", "excelTemplate", template.getKey());
            List<List<String>> rows = sheet(null);
            assertEquals(template.getValue().size(), rows.get(0).size(), template.getKey());
            // Two rows: the header and F004's single flow.
            assertEquals(2, rows.size(), template.getKey());
            if ("CrpUrechargeayd".equals(template.getKey())) {
                // Columns 2 to 4 carry rechargeName10, rechargeOpcode and rechargeSmoney, the
                // amount as text 12.5.
                assertEquals(List.of("授信失效", "OP-4", "12.5"), rows.get(1).subList(2, 5));
            }
            if ("Creditayd".equals(template.getKey())) {
                // This layout shows a wallet name that is not in the posted flow, followed by the
                // amount.
                assertEquals(List.of("银联钱包", "12.5"), rows.get(1).subList(4, 6));
            }
        }
    }

    @Test
    void exportPagesThroughEveryFlow() throws Exception {
        List<String> flows = new ArrayList<>();
        // flows.toString joins the objects as [a, b, ...], which is valid JSON for paramStr.
        for (int i = 0; i < 501; i++) {
            flows.add("{\"userinfoCode\":\"USER\",\"rechargeOpno\":\"NO-" + i + "\"}");
        }
        save("F005", flows.toString());
        call(signIn("F005"), URL + "queryCrpUrechargelistPage.json", "exportFlag", "true", "excelTemplate", "CrpUrechargeayd");
        // 502 = one header row + 501 flow rows, so the export must collect every saved flow, not
        // just one page of results.
        assertEquals(502, sheet(null).size());
    }

    @Test
    void excelFileOfConvertedColumns() throws Exception {
        save("F006", "[{\"userinfoCode\":\"USER\",\"rechargeMode\":\"0\",\"rechargeName5\":\"1\",\"rechargeUrl4\":\"300.5\",\"rechargeSmoney\":10.456,"
                + "\"rechargeType\":\"23\",\"rechargeName7\":\"88.5\",\"rechargeAllmoney\":7}]");
        MockHttpSession user = signIn("F006");

        // This endpoint returns a file record instead of a page; fileOwner is the session's
        // userCode.
        JsonNode file = call(user, URL + "queryCrpUrechargelistExcel.json", "excelTemplate", "CrpUrechargelist").get("dataObj");
        assertEquals("u-F006", file.get("fileOwner").asText());
        // Amounts get two decimals: 300.5 becomes 300.50 and 10.456 becomes 10.45, so the third
        // decimal is dropped rather than rounded half up; one coded column appears as a Chinese
        // label.
        assertEquals(List.of("", "300.50", "半额", "", "10.45"), sheet(file.get("fileUrl").asText()).get(1).subList(0, 5));

        file = call(user, URL + "queryCrpUrechargelistExcel.json", "excelTemplate", "CrpUrechargelistHistory").get("dataObj");
        // The history template lays the same flow out differently: 7 becomes 7.00 while 23 stays
        // as posted.
        assertEquals(List.of("半额", "23", "", "88.50", "10.45", "7.00"), sheet(file.get("fileUrl").asText()).get(1).subList(1, 7));
        // The url ends in the tenant folder 00000000, which is what lets sheet(fileUrl) find the
        // file by its last segment.
        assertTrue(file.get("fileUrl").asText().startsWith("http://127.0.0.1:8090/files/00000000/"));

        // Without a session the export answers errorCode -1.
        assertEquals("-1", call(null, URL + "queryCrpUrechargelistExcel.json").get("errorCode").asText());
    }
}
