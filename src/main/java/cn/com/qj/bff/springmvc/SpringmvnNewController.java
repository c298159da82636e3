/*
 * Serves as a base for front-end controllers: it turns request parameters into query maps stamped
 * with the tenant and, for buyers, the session's member, and it reads user identity from the HTTP
 * session. It also exports paged query results as an xls file saved through the file service. The
 * synchronous path runs exportComExcel, then exportComExcelReturnFmFileReDomainBean,
 * exportExcelFile and saveExcelFile. exportExcelAsy runs the same export on a new thread after
 * loading the column list by reflection. Subclasses must supply getContext and may override
 * makeExcelData to reshape each page's rows.
 */
package cn.com.qj.bff.springmvc;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.util.ExportExcelUtlis;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.base.HtmlIBaseService;
import cn.com.qj.bff.domain.fm.FmFileReDomainBean;
import cn.com.qj.bff.domain.vd.ExcelExportTemplate;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.file.FileBean;
import com.yqbsoft.laser.service.suppercore.log.SupperLogUtil;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.codec.Base64;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 前台控制器的基类：请求参数、登录用户、导出
 */
public abstract class SpringmvnNewController {

    /**
     * Prefix for log keys, so entries name this class and method.
     */
    private static final String CODE = "springmvc.SpringmvnNewController";

    /** 导出时每页的行数 */
    private static final int EXPORT_ROWS = 500;

    /**
     * Built with getClass(), so log entries carry the concrete subclass, not this base class.
     */
    protected SupperLogUtil logger = new SupperLogUtil(getClass());

    @Autowired
    protected HtmlIBaseService htmlIBaseService;

    /**
     * Each concrete controller supplies its own context string.
     */
    protected abstract String getContext();

    /**
     * 请求参数组装为 map，并带上租户
     */
    protected Map<String, Object> assemMapParam(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            String[] values = entry.getValue();
            // A single-valued parameter is stored as a String and a repeated one as a List; for
            // a=1&b=2&b=3 this gives a="1" and b=["2","3"], so readers must handle both types.
            map.put(entry.getKey(), values.length == 1 ? values[0] : Arrays.asList(values));
        }
        // Put after the loop, so it replaces any tenantCode taken from the parameters: the session
        // tenant when logged in, otherwise the request's first tenantCode value.
        map.put("tenantCode", getTenantCode(request));
        return map;
    }

    /**
     * 买家的查询参数：只查登录用户所属的买家
     */
    protected Map<String, Object> assemMapBuyParam(HttpServletRequest request) {
        Map<String, Object> map = assemMapParam(request);
        // Overwrites any client-sent memberBcode with the session's user pcode, and with null when
        // there is no session.
        map.put("memberBcode", getMerchantCode(request));
        return map;
    }

    protected UserSession getUserSession(HttpServletRequest request) {
        // getSession(false) avoids creating a session for anonymous requests; the result is null
        // when there is no session or no user attribute.
        HttpSession session = request.getSession(false);
        return null == session ? null : (UserSession) session.getAttribute(UserSession.SESSION_KEY);
    }

    protected String getTenantCode(HttpServletRequest request) {
        UserSession userSession = getUserSession(request);
        // A logged-in user's tenant takes precedence; only anonymous requests use the tenantCode
        // parameter.
        return null == userSession ? request.getParameter("tenantCode") : userSession.getTenantCode();
    }

    protected String getMerchantCode(HttpServletRequest request) {
        UserSession userSession = getUserSession(request);
        return null == userSession ? null : userSession.getUserPcode();
    }

    protected String getNowChannel(HttpServletRequest request) {
        String channelCode = request.getParameter("channelCode");
        // A non-blank channelCode parameter wins over the session value; a blank one is treated as
        // absent.
        if (StringUtils.isNotBlank(channelCode)) {
            return channelCode;
        }
        UserSession userSession = getUserSession(request);
        return null == userSession ? null : userSession.getChannelCode();
    }

    protected String getMemberCcode(HttpServletRequest request) {
        UserSession userSession = getUserSession(request);
        return null == userSession ? null : userSession.getMemberCcode();
    }

    /**
     * 一页查询结果的 json 转为 excel 的数据行
     */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> makeExcelData(String json, String apiRouter, String excelTemplate) {
        // Parses the page JSON again and returns its row list as-is, or null if nothing parses; a
        // subclass can override this to reshape rows per API or template.
        SupQueryResult<Map<String, Object>> supQueryResult = JsonUtil.buildNormalBinder().getJsonToObject(json, SupQueryResult.class);
        return null == supQueryResult ? null : supQueryResult.getList();
    }

    protected void exportComExcel(HttpServletRequest request, Map<String, Object> param, Map<String, Object> infoMap,
            String apiCode, String excelTemplate) throws IOException {
        // Same export, with the saved-file result dropped.
        exportComExcelReturnFmFileReDomainBean(request, param, infoMap, apiCode, excelTemplate);
    }

    protected FmFileReDomainBean exportComExcelReturnFmFileReDomainBean(HttpServletRequest request,
            Map<String, Object> param, Map<String, Object> infoMap, String apiCode, String excelTemplate)
            throws IOException {
        // Resolves the tenant here because exportExcelFile never sees the request; infoMap must
        // already hold headMap and userCode.
        return exportExcelFile(param, infoMap, apiCode, excelTemplate, getTenantCode(request));
    }

    /**
     * 后台线程导出，列取 ExcelExportTemplate 的 excelTemplate + "ExcelParam"，文件存为登录用户的
     */
    protected void exportExcelAsy(Map<String, Object> param, HttpServletRequest request, String fileName, String apiCode) {
        // Everything needed from the request is read before the thread starts, because the servlet
        // request must not be used after the response completes.
        UserSession userSession = getUserSession(request);
        // When the key is absent, String.valueOf yields "null", so the reflective lookup below
        // fails and is only logged.
        String excelTemplate = String.valueOf(param.get("excelTemplate"));
        String tenantCode = getTenantCode(request);
        Map<String, Object> infoMap = new HashMap<String, Object>();
        // Without a session userCode is null, and exportExcelFile then logs and returns without
        // writing a file.
        infoMap.put("userCode", null == userSession ? null : userSession.getUserCode());
        infoMap.put("fileName", fileName);
        new Thread(() -> {
            try {
                // invoke(null) needs a public static no-arg method; for excelTemplate "order" it
                // calls ExcelExportTemplate.orderExcelParam(), whose result must be a list of maps
                // with showName and dataName.
                infoMap.put("headMap", ExcelExportTemplate.class.getMethod(excelTemplate + "ExcelParam").invoke(null));
                exportExcelFile(param, infoMap, apiCode, excelTemplate, tenantCode);
            } catch (Exception e) {
                // Failures are only logged; the caller has already returned and gets no result.
                logger.error(CODE + ".exportExcelAsy", excelTemplate, e);
            }
        }).start();
    }

    /**
     * 分页查询 apiCode 直到某页不满，按 infoMap.headMap 的列写 xls，存为 infoMap.userCode 的文件
     */
    @SuppressWarnings("unchecked")
    private FmFileReDomainBean exportExcelFile(Map<String, Object> param, Map<String, Object> infoMap, String apiCode,
            String excelTemplate, String tenantCode) throws IOException {
        List<Map<String, Object>> headMapList = (List<Map<String, Object>>) infoMap.get("headMap");
        // Without columns or an owner there is nothing to write or save, so the method returns
        // null instead of throwing.
        if (ListUtil.isEmpty(headMapList) || null == infoMap.get("userCode")) {
            logger.error(CODE + ".exportExcelFile", "headMap or userCode is null " + infoMap);
            return null;
        }
        // The name gets today's date in yyyyMMdd plus a dash, and the sheet uses the same string.
        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + infoMap.get("fileName");
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(fileName);
        // Row 0 holds the headers taken from each column's showName; the same row is passed to
        // exportExcel for every page.
        HSSFRow row = sheet.createRow(0);
        String[] headers = new String[headMapList.size()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = String.valueOf(headMapList.get(i).get("showName"));
            row.createCell(i).setCellValue(headers[i]);
        }
        // The map is copied so that adding page and rows leaves the caller's param map unchanged.
        Map<String, Object> pageParam = new HashMap<String, Object>(param);
        pageParam.put("rows", EXPORT_ROWS);
        int index = 0;
        int pageSize = EXPORT_ROWS;
        // Pages are fetched while the previous one was full: with 1200 results, pages 1 and 2
        // return 500 and page 3 returns 200, so the loop stops; with exactly 1000, a fourth
        // request returns 0 and ends it.
        for (int page = 1; pageSize == EXPORT_ROWS; page++) {
            pageParam.put("page", page);
            PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>(apiCode);
            postParamMap.putParamToJson("map", pageParam);
            String json = htmlIBaseService.sendMesReJson(postParamMap);
            SupQueryResult<?> supQueryResult = JsonUtil.buildNormalBinder().getJsonToObject(json, SupQueryResult.class);
            // The page size is counted from the raw result list, so a makeExcelData override that
            // drops rows does not end the loop early.
            pageSize = null == supQueryResult || null == supQueryResult.getList() ? 0 : supQueryResult.getList().size();
            List<Map<String, Object>> dataMapList = 0 == pageSize ? null : makeExcelData(json, apiCode, excelTemplate);
            // An empty page ends the loop because pageSize is 0; a full page that the override
            // reduces to nothing is skipped and paging goes on.
            if (ListUtil.isEmpty(dataMapList)) {
                continue;
            }
            List<Object[]> dataList = new ArrayList<Object[]>();
            for (Map<String, Object> dataMap : dataMapList) {
                Object[] data = new Object[headers.length];
                for (int i = 0; i < headers.length; i++) {
                    // Each cell is looked up by the column's dataName; a missing key leaves that
                    // cell null.
                    data[i] = dataMap.get(String.valueOf(headMapList.get(i).get("dataName")));
                }
                dataList.add(data);
            }
            // index counts the data rows written on earlier pages and is passed to exportExcel
            // with each page.
            ExportExcelUtlis.exportExcel(sheet, row, headers, dataList, "yyyy-MM-dd HH:mm:ss", index);
            index += dataList.size();
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The whole workbook is buffered in memory before it is saved.
        workbook.write(outputStream);
        return saveExcelFile(outputStream.toByteArray(), fileName, (String) infoMap.get("userCode"), tenantCode);
    }

    /**
     * 通过 fm.file.saveFile 存文件，fileUrl 前加上文件服务的地址
     */
    private FmFileReDomainBean saveExcelFile(byte[] bytes, String fileName, String userCode, String tenantCode) {
        // File metadata: owner is the exporting user, and the root path is the tenant code
        // followed by a slash.
        FmFileReDomainBean fmFileDomainBean = new FmFileReDomainBean();
        fmFileDomainBean.setFileName(fileName);
        fmFileDomainBean.setFileOwner(userCode);
        fmFileDomainBean.setFileType("0");
        fmFileDomainBean.setFileSort("FILE_11");
        fmFileDomainBean.setTenantCode(tenantCode);
        fmFileDomainBean.setRootPath(tenantCode + "/");
        FileBean fileBean = new FileBean();
        // The bytes are Base64-encoded to travel inside JSON, while size records the raw length.
        fileBean.setBytes(Base64.encodeBase64(bytes));
        fileBean.setFileType("xls");
        fileBean.setOriginalFilename(fileName);
        fileBean.setSize((long) bytes.length);
        PostParamMap<String, Object> postParamMap = new PostParamMap<String, Object>("fm.file.saveFile");
        postParamMap.putParamToJson("fmFileDomainBean", fmFileDomainBean);
        postParamMap.putParamToJson("fileBeanList", Collections.singletonList(fileBean));
        FmFileReDomainBean fmFileReDomainBean = (FmFileReDomainBean) htmlIBaseService.senReObject(postParamMap, FmFileReDomainBean.class);
        // The file-server address is read from the cache by tenant and falls back to the
        // "00000000" key when the tenant has no non-blank entry.
        String httpPath = SupDisUtil.getMap("DdFalgSetting-key", tenantCode + "-0-filePath");
        if (StringUtils.isBlank(httpPath)) {
            httpPath = SupDisUtil.getMap("DdFalgSetting-key", "00000000-0-filePath");
        }
        // rootPath must take the relative URL before fileUrl is prefixed; swapping these two lines
        // would store the full address in both.
        fmFileReDomainBean.setRootPath(fmFileReDomainBean.getFileUrl());
        fmFileReDomainBean.setFileUrl(httpPath + fmFileReDomainBean.getFileUrl());
        return fmFileReDomainBean;
    }
}
