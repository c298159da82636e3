/*
 * Serves the user credit-quota ledger over Spring MVC: a batch save stamped with the caller's
 * tenant, a lookup by id, a paged query, and two Excel export paths. The paged query forces the
 * session's user code and a newest-first order onto the request filters. It retries a miss on
 * rechargeOpno as rechargeOpcode, then fills each row's rechargeName9 with the first matching
 * recharge record's channel code. With exportFlag set, it hands off to the inherited
 * exportComExcel, and the overridden makeExcelData turns a JSON query result into row maps chosen
 * by template name. queryCrpUrechargelistExcel instead builds the workbook here: rows become maps,
 * the sheet is written to a temp file, and its bytes are uploaded through the file service, whose
 * URL is prefixed from a cached setting.
 */
package cn.com.qj.bff.controller.crp;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.util.ExportExcelUtlis;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.cp.CpRechargeReDomain;
import cn.com.qj.bff.domain.crp.CrpUrechargelistDomain;
import cn.com.qj.bff.domain.crp.CrpUrechargelistReDomain;
import cn.com.qj.bff.domain.fm.FmFileDomainBean;
import cn.com.qj.bff.domain.fm.FmFileReDomainBean;
import cn.com.qj.bff.service.cp.CpRechargeService;
import cn.com.qj.bff.service.crp.CrpUrechargelistService;
import cn.com.qj.bff.springmvc.SpringmvnNewController;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.file.FileBean;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.codec.Base64;
import com.yqbsoft.laser.service.tool.util.EmptyUtil;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.MapUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 类描述：用户信用额度流水-前台接口<br/>
 */
@Controller
@RequestMapping(value = "/web/crp/CrpUrechargelist", name = "用户信用额度流水")
public class CrpUrechargelistCon extends SpringmvnNewController {

	/**
	 * Prefix for the log keys written by this controller.
	 */
	private static String CODE = "crp.CrpUrechargelist.con";
	/**
	 * Used only to find recharge records by rechargeUrl and tenant, so that a ledger row can show
	 * the channel code of the first match as rechargeName9.
	 */
	@Autowired
	private CpRechargeService cpRechargeService;

	/**
	 * Backs every read and the batch save of ledger records.
	 */
	@Autowired
	private CrpUrechargelistService crpUrechargelistService;
    @Override
    protected String getContext() {
        return "CrpUrechargelist";
    }

	/**
	 * 保存用户信用额度流水
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "saveCrpUrechargelist.json", name = "保存用户信用额度流水记录")
	@ResponseBody
	public HtmlJsonReBean saveCrpUrechargelist(HttpServletRequest request, String paramStr) {
		// paramStr must be a JSON array of ledger records; if it binds to null, the error bean
		// carries the text "null" and nothing is saved.
		List<CrpUrechargelistDomain> crpUrechargelistDomainList = JsonUtil.buildNormalBinder().getJsonToList(paramStr, CrpUrechargelistDomain.class);
		if (null == crpUrechargelistDomainList) {
			logger.error(CODE + ".saveCrpUrechargelist", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
		}
		// The tenant from the request overwrites any tenantCode in the JSON, so every record in
		// the batch lands under the caller's tenant.
		String tenantCode = getTenantCode(request);

		for (CrpUrechargelistDomain crpUrechargelistDomain : crpUrechargelistDomainList) {
			crpUrechargelistDomain.setTenantCode(tenantCode);
		}
		// The whole list goes to the service in one batch call, and its result bean is returned
		// unchanged.
		return crpUrechargelistService.saveCrpUrechargelistBatch(crpUrechargelistDomainList);
	}

	/**
	 * 根据流水id查询用户信用额度流水
	 * 
	 * @param urechargelistId
	 * @return
	 */
	@RequestMapping(value = "getCrpUrechargelist.json", name = "获取用户信用额度流水信息")
	@ResponseBody
	public CrpUrechargelistReDomain getCrpUrechargelist(Integer urechargelistId) {
		// A missing id is logged, and null is returned without calling the service.
		if (StringUtils.isBlank(urechargelistId)) {
			logger.error(CODE + ".getCrpUrechargelist", "param is null");
			return null;
		}
		return crpUrechargelistService.getCrpUrechargelist(urechargelistId);
	}

	@RequestMapping(value = "queryCrpUrechargelistPage.json", name = "查询用户信用额度流水分页列表")
	@ResponseBody
	public SupQueryResult<CrpUrechargelistReDomain> queryCrpUrechargelistPage(HttpServletRequest request) {
		// The request parameters become the filter map that is handed to the ledger service.
		Map<String, Object> param = assemMapParam(request);

		SupQueryResult<CrpUrechargelistReDomain> crpUrechargelistReDomainSupQueryResult = new SupQueryResult<CrpUrechargelistReDomain>();
		if (null != param) {
			// The order and fuzzy flags are passed through to the query service on every call.
			param.put("order", true);
			param.put("fuzzy", true);
		}
		// With no session, the caller gets an empty result instead of an error.
		UserSession userSession = getUserSession(request);

		if (null == userSession) {
			logger.error(CODE + ".queryCrpUrechargelistPage.userSession", "userSession is null");
			return crpUrechargelistReDomainSupQueryResult;
		}
		// The session's user pcode overwrites any userinfoCode sent by the client, so the query is
		// always filtered by the logged-in user.
		param.put("userinfoCode", userSession.getUserPcode());


		// 做个排序
		param.put("orderStr", "GMT_CREATE desc,URECHARGELIST_ID desc");

		// Boolean.valueOf yields true only for "true" in any case, so a value such as "1" or "yes"
		// falls through to the normal query.
		String exportFlag = (null == param || null == param.get("exportFlag")) ? "false" : (String) param.get("exportFlag");
		Boolean flag = Boolean.valueOf(exportFlag);

		if (flag) {
			// CrpUrechargeExport is the default template; a non-empty excelTemplate parameter
			// replaces it.
			String excelTemplate = "CrpUrechargeExport";
			if (!EmptyUtil.isEmpty(param.get("excelTemplate"))) {
				excelTemplate = param.get("excelTemplate").toString();
			}
			String fileName = "CrpUrechargelistPage";
			String userCode = null == userSession ? "" : userSession.getUserCode();
			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put("userCode", userCode);
			infoMap.put("fileName", fileName);
			// The template picks the header column set. Any name not matched here, including the
			// default CrpUrechargeExport, uses CrpUrechargelistPageExcelParam.
			if (StringUtils.isNotBlank(excelTemplate) && "CrpUrechargeayd".equals(excelTemplate)) {
				infoMap.put("headMap", ExcelExportTemplate.covertBalanceMsHeadExcelParam());

			}else if (StringUtils.isNotBlank(excelTemplate) && "Creditayd".equals(excelTemplate)) {
					infoMap.put("headMap", ExcelExportTemplate.covertCreditExcelParam());
			}else if (StringUtils.isNotBlank(excelTemplate) && "CrpUrechargelist".equals(excelTemplate)) {
				infoMap.put("headMap", ExcelExportTemplate.covertCrpUrechargelistParam());
			}else if (StringUtils.isNotBlank(excelTemplate) && "CrpUrechargelistHistory".equals(excelTemplate)) {
				infoMap.put("headMap", ExcelExportTemplate.covertCrpUrechargelistHistoryParam());
			}
			
			else {
				infoMap.put("headMap", ExcelExportTemplate.CrpUrechargelistPageExcelParam());
		    }
			// 写Excel
			try {
				// The export runs through the base controller with this router name and template;
				// the rows come from makeExcelData below, which branches on the same template
				// names.
				exportComExcel(request,param, infoMap,"crp.send.queryCrpUrechargelistPage",excelTemplate);
			} catch (Exception e) {
				logger.error(CODE + ".queryContractPageComes.exportExcel", "导出异常！", e);
				// Export failures return null. A successful export returns an empty result, so the
				// response holds no rows.
				return null;
			}
			return new SupQueryResult<CrpUrechargelistReDomain>();
		}

		crpUrechargelistReDomainSupQueryResult = crpUrechargelistService.queryCrpUrechargelistPage(param);
		// Fallback: when nothing matches the rechargeOpno filter, the same value is retried as
		// rechargeOpcode. For example, a search on opno X that finds 0 rows is re-run as opcode X.
		if(ListUtil.isEmpty(crpUrechargelistReDomainSupQueryResult.getList())&& null!=param.get("rechargeOpno")){
			param.put("rechargeOpcode",param.get("rechargeOpno"));
			param.remove("rechargeOpno");
			crpUrechargelistReDomainSupQueryResult = crpUrechargelistService.queryCrpUrechargelistPage(param);
		}
		for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainSupQueryResult.getList()) {

			// For credit application (授信申请) or credit expiry (授信失效) entries, the displayed opno is
			// replaced by the opcode.
			if(StringUtils.isNotBlank(crpUrechargelistReDomain.getRechargeName10())
				&& (crpUrechargelistReDomain.getRechargeName10().contains("授信申请")
					||crpUrechargelistReDomain.getRechargeName10().contains("授信失效"))){
				crpUrechargelistReDomain.setRechargeOpno(crpUrechargelistReDomain.getRechargeOpcode());
			}
			// Rows without a rechargeUrl keep their rechargeName9 as loaded, because no channel
			// lookup is made for them.
			if(StringUtils.isBlank(crpUrechargelistReDomain.getRechargeUrl())){
				continue;
			}
			Map<String, Object>map = new HashMap<String,Object>();
			map.put("rechargeUrl",crpUrechargelistReDomain.getRechargeUrl());
			map.put("tenantCode",crpUrechargelistReDomain.getTenantCode());
			// One recharge query is made per row that has a URL, so a page of N rows can cost up
			// to N extra service calls.
			SupQueryResult<CpRechargeReDomain> cpRechargeReDomainSupQueryResult = cpRechargeService.queryRechargePage(map);
			if(ListUtil.isNotEmpty(cpRechargeReDomainSupQueryResult.getList())){
				// Only the first matching recharge record's channel code is used, even if several
				// match.
				crpUrechargelistReDomain.setRechargeName9(cpRechargeReDomainSupQueryResult.getList().get(0).getFchannelCode());
			}
		}
		return crpUrechargelistReDomainSupQueryResult;
	}
    /**
     * 导出流水记录
     * @param request
     * @param fundType
     * @return
     */
    @RequestMapping(value = "queryCrpUrechargelistExcel.json", name = "流水导出")
    @ResponseBody
    public HtmlJsonReBean queryCrpUrechargelistExcel(HttpServletRequest request, String fundType){
        // Builds the same filters as the paged query, but returns an uploaded Excel file instead
        // of rows.
        Map<String, Object> param = assemMapParam(request);

        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        UserSession userSession = getUserSession(request);

        // Unlike the paged query, a missing session here returns an error bean.
        if (null == userSession) {
            logger.error(CODE + ".queryCrpUrechargelistPage.userSession", "userSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE);
        }
        param.put("userinfoCode", userSession.getUserPcode());
        // 做个排序
        param.put("orderStr", "GMT_CREATE desc,URECHARGELIST_ID desc");
        String exportFlag = (null == param || null == param.get("exportFlag")) ? "false" : (String) param.get("exportFlag");
		// The export covers only the rows this single query returns under the assembled filters.
		SupQueryResult<CrpUrechargelistReDomain> crpUrechargelistReDomainSupQueryResult = crpUrechargelistService.queryCrpUrechargelistPage(param);

            // An empty result returns a bare HtmlJsonReBean with no file.
            if(ListUtil.isNotEmpty(crpUrechargelistReDomainSupQueryResult.getList())){

            // Only CrpUrechargelist and CrpUrechargelistHistory set headMap and fill rows. Any
            // other template leaves headMap unset, so exportExcel returns null and the response
            // wraps a null file bean.
            String excelTemplate = (null == param || null == param.get("excelTemplate")) ? "" : (String) param.get("excelTemplate");
            String fileName = "CrpUrechargelistPage";
            String userCode = null == userSession ? "" : userSession.getUserCode();
            Map<String, Object> infoMap = new HashMap<String, Object>();
            List<Map<String, Object>> mapList = new ArrayList<>();
            if (StringUtils.isNotBlank(excelTemplate) && "CrpUrechargelist".equals(excelTemplate)) {
                infoMap.put("headMap", ExcelExportTemplate.covertCrpUrechargelistParam());
                for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainSupQueryResult.getList()) {
                    // Each record goes through a JSON round trip into a plain map, and the
                    // converter then overwrites the display fields with labels and truncated
                    // amounts.
                    Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
                    Map<String, Object> stringObjectMap = coverCrpUrechargeInfoList(objectToMap,crpUrechargelistReDomain);
                    mapList.add(stringObjectMap);
                }
            }
            else if (StringUtils.isNotBlank(excelTemplate) && "CrpUrechargelistHistory".equals(excelTemplate)) {
                infoMap.put("headMap", ExcelExportTemplate.covertCrpUrechargelistHistoryParam());
                for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainSupQueryResult.getList()) {
                    Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
                    Map<String, Object> stringObjectMap = coverCrpUrechargeInfoListHistory(objectToMap,crpUrechargelistReDomain);
                    mapList.add(stringObjectMap);
                }
            }
            infoMap.put("userCode", userCode);
            infoMap.put("fileName", fileName);
            FmFileReDomainBean fmFileReDomainBean = null;
            try {
                // Any exception while building or uploading the file is logged, and null is
                // returned in place of a response bean.
                fmFileReDomainBean = makeErrorExcel(request, infoMap, mapList);
            } catch (Exception e) {
                logger.error(CODE + ".queryContractGoodsPageBytenant.exportExcel", "导出异常！", e);
                return null;
            }
            return new HtmlJsonReBean(fmFileReDomainBean);
        }
        return new HtmlJsonReBean();
    }
    /**
     * The param map carries the tenant code, which exportExcel requires for the upload. The rows
     * go in separately as fromDataList.
     */
    private FmFileReDomainBean makeErrorExcel(HttpServletRequest request, Map<String, Object> infoMap, List<Map<String,
            Object>> infoList){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tenantCode", getTenantCode(request));
        param.put("infoList", infoList);
        return this.exportExcel(request,param, infoMap,infoList);
    }
    /**
     * 导出
     * @param request
     * @param paramMap
     * @param infoMap
     * @param fromDataList
     * @return
     */
    public FmFileReDomainBean exportExcel(HttpServletRequest request,Map<String, Object> paramMap,Map<String, Object> infoMap,List<Map<String, Object>> fromDataList) {
        // Either map being empty aborts with null before a workbook is created.
        if (MapUtil.isEmpty(paramMap) || MapUtil.isEmpty(infoMap)) {
            logger.error(CODE + "SpringmvnNewController.exportComExcel", "param is null");
            return null;
        }
        String tenantCode = MapUtils.getString(paramMap, "tenantCode");
        //fileOwner
        if (null == infoMap.get("userCode")) {
            logger.error(CODE + "SpringmvnNewController.exportComExcel", "userCode is null");
            return null;
        }
        String userCode = (String) infoMap.get("userCode");
        // The sheet and file name take an eight-digit day stamp as a prefix, giving for example a
        // stamp followed by -CrpUrechargelistPage.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long t = System.currentTimeMillis();
        String formatData =sdf.format(t);
        String fileName = (null == infoMap.get("fileName")) ? "" : (String) infoMap.get("fileName");
        fileName = formatData + "-" + fileName;
        //表头
        ArrayList<String> excelHeader = new ArrayList<String>();
        Object obj = infoMap.get("headMap");
        if (null == obj) {
            logger.error(CODE + "SpringmvnNewController.exportComExcel.headMap", " =:= " + infoMap);
            return null;
        }
        // headMap is re-bound through JSON into a list of maps. Each entry must carry showName
        // (header text) and dataName (row key); a missing key throws from toString.
        List<Map<String, Object>> headMapList = (List) JsonUtil.buildNormalBinder().getJsonToList(JsonUtil.buildNormalBinder().toJson(obj),Map.class);
        if (ListUtil.isEmpty(headMapList)) {
            logger.error(CODE + "SpringmvnNewController.exportComExcel.headMapList", " is null " + JsonUtil.buildNormalBinder().toJson(obj));
            return null;
        }
        for (Map<String, Object> map : headMapList) {
            String showName = map.get("showName").toString();
            excelHeader.add(showName);
        }
        String[] headers = excelHeader.toArray(new String[excelHeader.size()]);
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(fileName);
        HSSFRow row = sheet.createRow(0);
        // The headers fill row 0 in headMap order, in bold 10-point 仿宋_GB2312, with a new style
        // and font created for each cell.
        for (short i = 0; i < headers.length; i++) {
            HSSFCell cell = row.createCell(i);
            HSSFRichTextString text = new HSSFRichTextString(headers[i]);
            cell.setCellValue(text);
            HSSFCellStyle headStyle = workbook.createCellStyle();
            HSSFFont font = workbook.createFont();
            font.setFontName("仿宋_GB2312");
            font.setFontHeightInPoints((short) 10);
            font.setBold(true);
            headStyle.setFont(font);
            cell.setCellStyle(headStyle);
        }
        // index is the row offset handed to ExportExcelUtlis.exportExcel; it is 0 for this single
        // batch.
        int index = 0;
        int page = null == paramMap.get("page") ? 1 : Integer.valueOf(paramMap.get("page").toString());
        Object[] array;
        List<Object[]> dataList = new ArrayList<Object[]>();
        ArrayList<String> data = null;
        // Each row gets one string per header entry, in header order, looked up by dataName. A
        // missing value, or one whose text is "null", becomes "". For example, a BigDecimal 12.30
        // gives "12.30".
        for (Map<String, Object> map : fromDataList) {
            data = new ArrayList<String>();
            for (Map<String, Object> map1 : headMapList) {
                String beanName = map1.get("dataName").toString();
                String value = "";
                if (StringUtils.isNotBlank(beanName)) {
                    /** 取值 */
                    value = (null == map.get(beanName)) ? "" : String.valueOf(map.get(beanName));
                    if ("null".equals(value)) {
                        value = "";
                    }
                }
                data.add(value);
            }
            array = data.toArray(new String[data.size()]);
            dataList.add(array);
        }
        try {
            // Data rows are written under the header row with this date pattern; a failure here
            // returns null before any file is written.
            ExportExcelUtlis.exportExcel(sheet, row, headers, dataList, "yyyy-MM-dd HH:mm:ss", index);
        } catch (Exception e) {
            logger.error("SpringmvnNewController.exportComExcel.exportExcel", "Exception");
            return null;
        }
        index += dataList.size();
        page++;
        logger.error("====SpringmvnNewController。time=====.t2", System.currentTimeMillis());
        String fileType = "xls";
        // A random UUID in the temp name keeps concurrent exports of the same file name from
        // overwriting each other.
        String tempPath = "/tmp/" + fileName + "-" + UUID.randomUUID() + "." + fileType;
        if (StringUtils.isBlank(tempPath)) {
            logger.error("SpringmvnNewController.exportComExcel.tempPath", tempPath);
            return null;
        }
        logger.error(CODE + "..exportComExcel.tempPath", tempPath);
        OutputStream outputStream = null;
        try {
            // The workbook is written to disk, and the stream is closed in the finally block with
            // close errors ignored. A write error returns null.
            outputStream = new FileOutputStream(tempPath);
            workbook.write(outputStream);
            outputStream.flush();
        } catch (IOException e) {
            logger.error(CODE + "SpringmvnNewController.exportComExcel.close", e);
            return null;
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        byte[] bytes = null;
        try {
            // The file is read back into bytes and the temp file is deleted only after that read
            // succeeds.
            bytes = ExportExcelUtlis.InputStreamByteArray(tempPath);
            new File(tempPath).delete();
        } catch (Exception e) {
            logger.error(CODE + "SpringmvnNewController.exportComExcel.InputStreamByteArray", e);
            return null;
        }
        // The upload uses the dated file name, the owner from infoMap and the tenant from
        // paramMap.
        return this.saveExcel(bytes, fileName, userCode, fileType, tenantCode);
    }
    /**
     * 存文件
     *
     * @param bytes
     * @param fileName
     * @param userCode
     * @param fileType
     * @param tenantCode
     * @return
     */
    public FmFileReDomainBean saveExcel(byte[] bytes, String fileName, String userCode, String fileType, String tenantCode) {
        // Empty bytes, a blank name or a blank tenant is logged and returns null, but userCode may
        // be blank.
        if (null == bytes || bytes.length <= 0 || StringUtils.isBlank(fileName) || StringUtils.isBlank(tenantCode)) {
            logger.error("SpringmvnNewController.exportComExcel.saveExcel", (null == bytes ? 0 : bytes.length) + "-" + fileName + "-" + userCode + "--" + fileType + "-" + tenantCode);
            return null;
        }
        // The file record carries the raw bytes as its context, while the FileBean sent alongside
        // it carries the same bytes Base64-encoded.
        FmFileReDomainBean fmFileReDomainBean = new FmFileReDomainBean();
        fmFileReDomainBean.setFileName(fileName);
        fmFileReDomainBean.setFileOwner(userCode);
        //FILE_TYPE
        fmFileReDomainBean.setFileType("0");
        fmFileReDomainBean.setFileContext(bytes);
        FileBean fileBean = new FileBean();
        byte[] base64Bytes = Base64.encodeBase64(bytes);
        fileBean.setBytes(base64Bytes);
        fileBean.setFileType(fileType);
        fileBean.setOriginalFilename(fileName);
        fileBean.setSize(1L);
        //FILE_SORT
        return saveFile(fileBean, tenantCode, "FILE_11", fmFileReDomainBean);
    }
    /**
     * Uploads one file through the fm.file.saveFile router and returns the saved record, with its
     * URL made absolute and its root path set to the relative URL.
     */
    private FmFileReDomainBean saveFile(FileBean fileBean, String tenantCode, String fileSort, FmFileDomainBean fmFileDomainBean) {
        if (null == fmFileDomainBean || null == fileBean) {
            logger.error("SpringmvnNewController.exportComExcel.saveFile", "param is null");
            return null;
        }
        FmFileReDomainBean fmFileReDomainBean = null;
        try {
                /** 调用服务 */
            PostParamMap<String, Object> pmap = new PostParamMap<>("fm.file.saveFile");
            /** 表单处理 */
            //FILE_TYPE
            fmFileDomainBean.setFileType("0");
            //FILE_SORT
            fmFileDomainBean.setFileSort(StringUtils.isBlank(fileSort) ? "FILE_02" : fileSort);
            // The root path is the tenant code plus "/", so each tenant's files go under their own
            // folder.
            fmFileDomainBean.setTenantCode(tenantCode);
            //ROOT_PATH
            fmFileDomainBean.setRootPath(tenantCode + "/");
            List<FileBean> fileBeanList = new ArrayList<FileBean>();
            fileBeanList.add(fileBean);
            pmap.putParamToJson("fmFileDomainBean", fmFileDomainBean);
            pmap.putParamToJson("fileBeanList", fileBeanList);
            /** 拼装完整路径 */
            String key = "filePath";
            String settingType = "0";
            // The service's reply is bound as the saved file record. A null reply makes getFileUrl
            // throw, and the catch below turns that into null.
            fmFileReDomainBean = (FmFileReDomainBean) htmlIBaseService.senReObject(pmap, FmFileReDomainBean.class);
            // The URL prefix comes from the DdFalgSetting-key cache entry tenant-0-filePath. If
            // that is blank, the entry for tenant 00000000 is used.
            String httpPath = SupDisUtil.getMap("DdFalgSetting-key", tenantCode + "-" + settingType + "-" + key);
            if (StringUtils.isBlank(httpPath)) {
                httpPath = SupDisUtil.getMap("DdFalgSetting-key", "00000000" + "-" + settingType + "-" + key);
            }
            String fileUrl = fmFileReDomainBean.getFileUrl();
            // The OS file.separator joins prefix and URL, unless the URL already starts with a
            // slash or backslash. For example, prefix P and URL a/b.xls give P/a/b.xls on Unix.
            if (StringUtils.isNotBlank(fileUrl)) {
                String separator = System.getProperties().getProperty("file.separator");
                if(fileUrl.startsWith("/") || fileUrl.startsWith("\\")){
                    separator ="";
                }
                fmFileReDomainBean.setFileUrl(httpPath + separator + fileUrl);
            }
            // rootPath keeps the relative URL as the service returned it, before the prefix was
            // added.
            fmFileReDomainBean.setRootPath(fileUrl);
            return fmFileReDomainBean;
        } catch (Exception e) {
            logger.error("SpringmvnNewController.exportComExcel.saveFile", "Exception", e);
            return null;
        }
    }
	/**
	 * Rebuilds the base controller's JSON query result into row maps for the given template. Null
	 * means there were no rows, and an unknown template yields an empty list.
	 */
	@Override
	protected List<Map<String, Object>> makeExcelData(String json, String apiRouter, String excelTemplate) {
		  //判断集合长度，装pojo对象，判断数据
        SupQueryResult supQueryResult = JsonUtil.buildNormalBinder().getJsonToObject(json, SupQueryResult.class);
        logger.error(CODE+"-======makeExcelData.ssupQueryResult===========", JsonUtil.buildNonDefaultBinder().toJson(supQueryResult));
        if (null == supQueryResult || ListUtil.isEmpty(supQueryResult.getList())) {
            logger.error(CODE + ".makeExcelData.supQueryResult", " is null" + json);
            return null;
        }
        // The generic SupQueryResult list is re-serialized and bound to typed ledger records, so
        // the getters below can be used.
        List<CrpUrechargelistReDomain> crpUrechargelistReDomainList = JsonUtil.buildNormalBinder().getJsonToList(JsonUtil.buildNormalBinder().toJson(supQueryResult.getList()), CrpUrechargelistReDomain.class);
        if (ListUtil.isEmpty(crpUrechargelistReDomainList)) {
            logger.error(CODE + ".makeExcelData.crpUrechargelistReDomainList", " is null" + json);
            return null;
        }
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Templates are matched by exact name, and each branch decides which rows are kept and
        // which fields are rewritten.
        if("CrpUrechargeExport".equals(excelTemplate)){	
        for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainList) {
        	Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
			// coverCrpUrechargeInfo returns the map unchanged unless an argument is null.
			Map<String, Object> stringObjectMap = coverCrpUrechargeInfo(objectToMap,crpUrechargelistReDomain);
			logger.error(CODE+"-========stringObjectMap============", JsonUtil.buildNonDefaultBinder().toJson(stringObjectMap));
			mapList.add(stringObjectMap);
		}
        }else if(StringUtils.isNotBlank(excelTemplate) && excelTemplate.equals("Creditayd")){
        	for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainList) {
		    	// This branch drops rows without a rechargeUrl from the export entirely, whereas
		    	// the paged query keeps them.
		    	if(StringUtils.isBlank(crpUrechargelistReDomain.getRechargeUrl())){
					continue;
				}
				Map<String, Object>map = new HashMap<String,Object>();
				map.put("rechargeUrl",crpUrechargelistReDomain.getRechargeUrl());
				map.put("tenantCode",crpUrechargelistReDomain.getTenantCode());
				SupQueryResult<CpRechargeReDomain> cpRechargeReDomainSupQueryResult = cpRechargeService.queryRechargePage(map);
				if(ListUtil.isNotEmpty(cpRechargeReDomainSupQueryResult.getList())){
                    String fchannelCode = cpRechargeReDomainSupQueryResult.getList().get(0).getFchannelCode();
                    crpUrechargelistReDomain.setRechargeName9(fchannelCode);
                }
                Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
                // The channel code is replaced by a readable payment-method label in the map, not
                // on the record.
                coverFchannelCode(objectToMap);
                mapList.add(objectToMap);
        }
        }
        else if(StringUtils.isNotBlank(excelTemplate) && excelTemplate.equals("CrpUrechargeayd")){

			for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainList) {
                // This applies the same opno-to-opcode swap as the paged query, so the exported
                // rows match the screen.
                if(StringUtils.isNotBlank(crpUrechargelistReDomain.getRechargeName10())
                        && (crpUrechargelistReDomain.getRechargeName10().contains("授信申请")
                        ||crpUrechargelistReDomain.getRechargeName10().contains("授信失效"))){
                    crpUrechargelistReDomain.setRechargeOpno(crpUrechargelistReDomain.getRechargeOpcode());
                }
				Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
				Map<String, Object> stringObjectMap = coverCrpUrechargeInfo(objectToMap,crpUrechargelistReDomain);
				logger.error(CODE+"-========stringObjectMap============", JsonUtil.buildNonDefaultBinder().toJson(stringObjectMap));
				mapList.add(stringObjectMap);
			}
        }else if("CrpUrechargelist".equals(excelTemplate)){	
            // Rows get the half or full column and amounts truncated to two places.
            for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainList) {
                Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
                Map<String, Object> stringObjectMap = coverCrpUrechargeInfoList(objectToMap,crpUrechargelistReDomain);
                logger.error(CODE+"-========stringObjectMap============", JsonUtil.buildNonDefaultBinder().toJson(stringObjectMap));
                mapList.add(stringObjectMap);
            }
		}
        else if("CrpUrechargelistHistory".equals(excelTemplate)){
            // Rows get the history labels and amounts truncated to two places.
            for (CrpUrechargelistReDomain crpUrechargelistReDomain : crpUrechargelistReDomainList) {
                Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(crpUrechargelistReDomain),String.class,Object.class);
                Map<String, Object> stringObjectMap = coverCrpUrechargeInfoListHistory(objectToMap,crpUrechargelistReDomain);
                logger.error(CODE+"-========stringObjectMap============", JsonUtil.buildNonDefaultBinder().toJson(stringObjectMap));
                mapList.add(stringObjectMap);
            }
        }
        return mapList;
	}
    /**
     * Maps ylwallet to 银联钱包 and ylcashier to 银联网付通, and any other non-null code to 未知支付方式. A null
     * rechargeName9 is left as it is, and the same map is changed in place and returned.
     */
    protected Map<String, Object> coverFchannelCode(Map<String, Object> objectToMap) {
        if (null != objectToMap.get("rechargeName9")) {
            String fchannelCode = objectToMap.get("rechargeName9").toString();
            if (fchannelCode.equals("ylwallet")) {
                objectToMap.put("rechargeName9", "银联钱包");
            } else if (fchannelCode.equals("ylcashier")) {
                objectToMap.put("rechargeName9", "银联网付通");
            }else{
                objectToMap.put("rechargeName9", "未知支付方式");
            }
        }
        return objectToMap;
    }
	private Map<String, Object> coverCrpUrechargeInfo(Map<String, Object> map,
			CrpUrechargelistReDomain crpUrechargelistReDomain) {
		if (null == map || null == crpUrechargelistReDomain) {
			return null;
		}
		return map;
	}
    /**
     * Adds the column rechargeName55: mode "0" with rechargeName5 "1" gives 半额 (half), and every
     * other combination gives 全额 (full). For example, mode "1" gives 全额 whatever rechargeName5
     * holds.
     */
    private Map<String, Object> coverCrpUrechargeInfoList(Map<String, Object> map, CrpUrechargelistReDomain crpUrechargelistReDomain) {
        if(StringUtils.equals("0",crpUrechargelistReDomain.getRechargeMode())){
            if(StringUtils.equals("1",crpUrechargelistReDomain.getRechargeName5())){
                map.put("rechargeName55","半额");
            }else{
                map.put("rechargeName55","全额");
            }
        }else{
            map.put("rechargeName55","全额");
        }
        // ROUND_FLOOR rounds toward negative infinity at two places: 12.349 becomes 12.34 and
        // -1.231 becomes -1.24. A null or non-numeric value becomes "".
        if(NumberUtils.isParsable(crpUrechargelistReDomain.getRechargeUrl4())){
            map.put("rechargeUrl4",new BigDecimal(crpUrechargelistReDomain.getRechargeUrl4()).setScale(2,BigDecimal.ROUND_FLOOR));
        }else{
            map.put("rechargeUrl4","");
        }
        // A null rechargeSmoney becomes "", and any other value is floored to two places the same
        // way.
        map.put("rechargeSmoney",null==crpUrechargelistReDomain.getRechargeSmoney()?"":crpUrechargelistReDomain.getRechargeSmoney().setScale(2,BigDecimal.ROUND_FLOOR));
        //如果是代收货款，取支付方式
        if(StringUtils.equals("sgSendgoods",crpUrechargelistReDomain.getRechargeUrl1())){
            map.put("rechargeUrl3",crpUrechargelistReDomain.getRechargeName9());
        }

        return map;
    }
    /**
     * History rows show 半额 or 全额 in rechargeName5 only for recharge type "23", and blank for every
     * other type. Amounts are floored to two places, and null inputs return null.
     */
    private Map<String, Object> coverCrpUrechargeInfoListHistory(Map<String, Object> map, CrpUrechargelistReDomain crpUrechargelistReDomain) {
        if (null != map && null != crpUrechargelistReDomain) {
            if(StringUtils.equals("23",crpUrechargelistReDomain.getRechargeType())){
                if(StringUtils.isNotBlank(crpUrechargelistReDomain.getRechargeName5()) && crpUrechargelistReDomain.getRechargeName5().equals("1")){
                    map.put("rechargeName5","半额");
                }else{
                    map.put("rechargeName5","全额");
                }
            }else{
                map.put("rechargeName5","");
            }
            // rechargeName7 is numeric text; if parsable it is floored to two places (5.678
            // becomes 5.67), otherwise it is blanked.
            if(NumberUtils.isParsable(crpUrechargelistReDomain.getRechargeName7())){
                map.put("rechargeName7",new BigDecimal(crpUrechargelistReDomain.getRechargeName7()).setScale(2,BigDecimal.ROUND_FLOOR));
            }else{
                map.put("rechargeName7","");
            }
            //充值金额
            map.put("rechargeSmoney",null==crpUrechargelistReDomain.getRechargeSmoney()?"":crpUrechargelistReDomain.getRechargeSmoney().setScale(2,BigDecimal.ROUND_FLOOR));
            //当前余额
            map.put("rechargeAllmoney",null==crpUrechargelistReDomain.getRechargeAllmoney()?"":crpUrechargelistReDomain.getRechargeAllmoney().setScale(2,BigDecimal.ROUND_FLOOR));
            return map;
        }
        return null;
    }
}
