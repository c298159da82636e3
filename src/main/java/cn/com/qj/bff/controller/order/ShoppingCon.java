/*
 * Serves the user-side shopping cart as JSON endpoints under /web/oc/shopping: it creates, reads,
 * updates and deletes carts and cart goods, adds SKUs by id, code, goods number or spec, counts
 * carts, builds settlement previews and imports goods lists. Most endpoints only check their
 * parameters and then call the matching inherited *Com method of ShoppingComCon, usually with null
 * as the last argument. Some endpoints first call queryShoppingPage and stop when the caller's
 * cart list is empty. A few compare the session's userPcode with a record's memberBcode before
 * acting. importGoodsList is the only one that uses the injected SearchengineCon, turning goods
 * numbers into SKU codes before it reuses queryToContractCodeList.
 */
package cn.com.qj.bff.controller.order;

import cn.com.qj.bff.controller.es.SearchengineCon;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.oc.GoodsBean;
import cn.com.qj.bff.domain.oc.OcContractDomain;
import cn.com.qj.bff.domain.oc.OcContractSettlDomain;
import cn.com.qj.bff.domain.oc.OcShoppingDomain;
import cn.com.qj.bff.domain.oc.OcShoppingGoodsDomain;
import cn.com.qj.bff.domain.oc.OcShoppingGoodsReDomain;
import cn.com.qj.bff.domain.oc.OcShoppingReDomain;
import cn.com.qj.bff.domain.oc.RsSkuDomain;
import cn.com.qj.bff.domain.order.AppImportGoodsListDomian;
import cn.com.qj.bff.domain.order.GoodsBeanDomain;
import cn.com.qj.bff.domain.rs.RsSkuReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * Title: ShoppingCon
 * </p>
 * <p>
 * Description: 用户端购物车服务
 * </p>
 */
@Controller
@RequestMapping(value = "/web/oc/shopping", name = "用户端购物车服务")
public class ShoppingCon extends ShoppingComCon {
    /**
     * Search controller that importGoodsList uses to look up each imported goods number; no other
     * method in this class touches it.
     */
    @Autowired
    private SearchengineCon searchengineCon;

    /**
     * Overrides the base class's context hook, and always answers with the fixed text shopping.
     */
    @Override
    protected String getContext() {
        return "shopping";
    }

    /**
     * Prefix for log keys; each log call adds the method name after it, so saveShopping logs under
     * oc.shopping.con.saveShopping.
     */
    private static String CODE = "oc.shopping.con";

    /**
     * <p>
     * Title: saveShopping
     * </p>
     * <p>
     * Description: 增加购物车服务
     * </p>
     * 
     * @param ocShoppingDomain
     * @return
     */
    @RequestMapping(value = "saveShopping.json", name = "增加购物车服务")
    @ResponseBody
    public HtmlJsonReBean saveShopping(HttpServletRequest request, OcShoppingDomain ocShoppingDomain) {
        // A null domain gets an error bean with the message "null" and never reaches the inherited
        // save logic.
        if (null == ocShoppingDomain) {
            logger.error(CODE + ".saveShopping", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return saveShoppingCom(request, ocShoppingDomain);
    }

    /**
     * <p>
     * Title: getShopping
     * </p>
     * <p>
     * Description:获取购物车服务信息
     * </p>
     * 
     * @param shoppingId
     * @return
     */
    @RequestMapping(value = "getShopping.json", name = "获取购物车服务信息")
    @ResponseBody
    public OcShoppingReDomain getShopping(String shoppingId) {
        // A blank id returns null rather than an error bean, so callers must treat null as the
        // failure case.
        if (StringUtils.isBlank(shoppingId)) {
            logger.error(CODE + ".getShopping", "param is null");
            return null;
        }
        return getShoppingCom(shoppingId);
    }

    /**
     * <p>
     * Title: updateShopping
     * </p>
     * <p>
     * Description: 更新购物车服务
     * </p>
     * 
     * @param ocShoppingDomain
     * @return
     */
    @RequestMapping(value = "updateShopping.json", name = "更新购物车服务")
    @ResponseBody
    public HtmlJsonReBean updateShopping(HttpServletRequest request, OcShoppingDomain ocShoppingDomain) {
        // Same guard as saveShopping: a null domain yields an ERRORCODE bean before the inherited
        // update runs.
        if (null == ocShoppingDomain) {
            logger.error(CODE + ".updateShopping", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return updateShoppingCom(request, ocShoppingDomain);
    }

    /**
     * <p>
     * Title: deleteShopping
     * </p>
     * <p>
     * Description: 删除购物车服务
     * </p>
     * 
     * @param shoppingId
     * @return
     */
    @RequestMapping(value = "deleteShopping.json", name = "删除购物车服务")
    @ResponseBody
    public HtmlJsonReBean deleteShopping(String shoppingId) {
        // A blank shoppingId is refused here, so deleteShoppingCom always gets a non-blank id.
        if (StringUtils.isBlank(shoppingId)) {
            logger.error(CODE + ".deleteShopping", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return deleteShoppingCom(shoppingId);
    }

    /**
     * <p>
     * Title: wishLists
     * </p>
     * <p>
     * Description: 渠道购物车数量
     * </p>
     * 
     * @param request
     * @return
     */
    @RequestMapping(value = "wishLists.json", name = "渠道购物车数量")
    @ResponseBody
    public SupQueryResult<Integer> wishLists(HttpServletRequest request) {
        // assemMapParam may give null, so an empty map takes its place and the puts below can run.
        Map<String, Object> param = assemMapParam(request);
        if (null == param) {
            param = new HashMap<String, Object>();
        }
        // The member is read with getMerchantCode and stored under memberBcode; without it the
        // count is not run and null is returned. The log key names queryShoppingPage, not this
        // method.
        String memberCode = getMerchantCode(request);
        if (StringUtils.isBlank(memberCode)) {
            logger.error(CODE + ".queryShoppingPage", "memberCode");
            return null;
        }
        String tenantCode = getTenantCode(request);
        // Tenant code is put into the map as returned, even when it is null.
        param.put("memberBcode", memberCode);
        param.put("tenantCode", tenantCode);
        if (null != param) {
            // Sets the order flag on the map passed to wishListsCom.
            param.put("order", true);
        }
        return wishListsCom(request, param);
    }

    /**
     * <p>
     * Title: shoppingList
     * </p>
     * <p>
     * Description: 购物车数量
     * </p>
     * 
     * @param request
     * @return
     */
    @RequestMapping(value = "shoppingList.json", name = "购物车数量")
    @ResponseBody
    public SupQueryResult<Integer> shoppingList(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        if (null == param) {
            param = new HashMap<String, Object>();
        }
        // Differs from wishLists in two ways: it adds channelCode when the current channel is
        // non-blank, and it delegates to shoppingListCom.
        String channelCode = getNowChannel(request);
        if (StringUtils.isNotBlank(channelCode)) {
            param.put("channelCode", channelCode);
        }
        // A blank member code returns null before any count is made; the log key is shared with
        // wishLists.
        String memberCode = getMerchantCode(request);
        if (StringUtils.isBlank(memberCode)) {
            logger.error(CODE + ".queryShoppingPage", "memberCode");
            return null;
        }
        String tenantCode = getTenantCode(request);
        param.put("memberBcode", memberCode);
        param.put("tenantCode", tenantCode);
        if (null != param) {
            param.put("order", true);
        }
        return shoppingListCom(request, param);
    }

    /**
     * <p>
     * Title: queryShoppingPage
     * </p>
     * <p>
     * Description: 查询购物车服务分页列表
     * </p>
     * 
     * @param request
     * @return
     */
    @RequestMapping(value = "queryShoppingPage.json", name = "查询购物车服务分页列表")
    @ResponseBody
    public SupQueryResult<OcShoppingReDomain> queryShoppingPage(HttpServletRequest request) {
        // Builds the map with assemMapBuyParam, not assemMapParam, and passes null as the third
        // argument. updateShoppingGoodsNum, updateShoppingGoodsNumList and queryShoppingToContract
        // call this method first and go no further when its list is empty.
        Map<String, Object> param = assemMapBuyParam(request);

        return queryShoppingPageCom(request, param, null);
    }

    /**
     * <p>
     * Title: updateShoppingGoodsPmInfo
     * </p>
     * <p>
     * Description: 更新购物车商品的营销信息
     * </p>
     * 
     * @param request
     * @param shoppingGoodsId
     * @param promotionCode
     * @return
     */
    @RequestMapping(value = "updateShoppingGoodsPmInfo.json", name = "更新购物车商品的营销信息")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoodsPmInfo(HttpServletRequest request, String shoppingGoodsId,
            String promotionCode) {
        // Both the cart goods id and the promotion code must be non-blank.
        if (StringUtils.isBlank(shoppingGoodsId) || StringUtils.isBlank(promotionCode)) {
            logger.error(CODE + ".updateShoppingGoodsPmInfo", " param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数不能为空");
        }
        // Loads the cart goods record before checking the session, so a missing record reports
        // "无数据" even to a caller who is not logged in.
        OcShoppingGoodsReDomain ocShoppingGoodsReDomain = getShoppingGoods(shoppingGoodsId);
        if (null == ocShoppingGoodsReDomain) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "无数据");
        }
        // A login is needed because the record's owner is compared with the session user below.
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "未登录");
        }
        String userPcode = userSession.getUserPcode();
        // Ownership check: the session userPcode must equal the record's memberBcode. For example,
        // a record owned by M1 updated from session U2 is refused as "越权操作" and the mismatched
        // code is logged.
        if (!userPcode.equals(ocShoppingGoodsReDomain.getMemberBcode())) {
            logger.error(CODE + ".updateShoppingGoodsPmInfo", " userPcode：" + userPcode);
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "越权操作");
        }
        return updateShoppingGoodsPmInfoCom(request, shoppingGoodsId, promotionCode);
    }

    /**
     * 更改购物车商品选中信息
     *
     * @param request
     * @param shoppingGoodsIdStr
     * @param shoppingCode
     * @param checkState
     * @return
     */
    @RequestMapping(value = "updateShoppingGoodsCheckState.json", name = "更新购物车商品的选中状态")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoodsCheckState(HttpServletRequest request, String shoppingGoodsIdStr,
            String shoppingCode, Integer checkState) {
        // Timestamps in milliseconds are logged before and after the call so its duration can be
        // read from the log; both lines use the same key. This endpoint does no checks of its own,
        // leaving all of them to updateShoppingGoodsCheckStateCom.
        logger.info(CODE + ".queryShopping.updateShoppingGoodsCheckState.start", (new Date()).getTime());
        HtmlJsonReBean htmlJsonReBean = updateShoppingGoodsCheckStateCom(request, shoppingGoodsIdStr, shoppingCode,
                checkState);
        logger.info(CODE + ".queryShopping.updateShoppingGoodsCheckState.start", (new Date()).getTime());
        return htmlJsonReBean;
    }

    /**
     * <p>
     * Title: updateShoppingGoodsNum
     * </p>
     * <p>
     * Description: 修改购物车数量
     * </p>
     * 
     * @param request
     * @param shoppingGoodsId
     * @param amount
     * @param goodWeight
     * @param goodsDay
     * @return
     */
    @RequestMapping(value = "updateShoppingGoodsNum.json", name = "修改购物车数量")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoodsNum(HttpServletRequest request, Integer shoppingGoodsId,
            BigDecimal amount, BigDecimal goodWeight, String goodsDay) {
        // Needs an id and at least one of amount and goodWeight. For example, amount null with
        // goodWeight 2.5 passes, while both null is refused.
        if (StringUtils.isBlank(shoppingGoodsId) || (null == amount && null == goodWeight)) {
            logger.error(CODE + ".updateShoppingGoodsNum", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Reads the caller's cart first; an empty list returns null here rather than an error
        // bean.
        SupQueryResult<OcShoppingReDomain> ocShoppingReDomainSupQueryResult = queryShoppingPage(request);
        if (ListUtil.isEmpty(ocShoppingReDomainSupQueryResult.getList())) {
            logger.error(CODE + ".updateShoppingGoodsNum", " ocShoppingReDomainSupQueryResult is null");
            return null;
        }

        // The original id, amount, weight and goodsDay are passed on unchanged.
        return updateShoppingGoodsNumCom(request, shoppingGoodsId, amount, goodWeight, goodsDay);
    }

    /**
     * <p>
     * Title: updateShoppingGoodsNumList
     * </p>
     * <p>
     * Description: 批量修改购物车数量
     * </p>
     * 
     * @param request
     * @param shoppingGoodsStr
     * @return
     */
    @RequestMapping(value = "updateShoppingGoodsNumList.json", name = "批量修改购物车数量")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoodsNumList(HttpServletRequest request, String shoppingGoodsStr) {
        // The log key reuses updateShoppingGoodsNum.
        if (StringUtils.isBlank(shoppingGoodsStr)) {
            logger.error(CODE + ".updateShoppingGoodsNum", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        // The same cart read as in updateShoppingGoodsNum, but here an empty cart gets an error
        // bean with "购物车为空".
        SupQueryResult<OcShoppingReDomain> ocShoppingReDomainSupQueryResult = queryShoppingPage(request);
        if (ListUtil.isEmpty(ocShoppingReDomainSupQueryResult.getList())) {
            logger.error(CODE + ".updateShoppingGoodsNum", " ocShoppingReDomainSupQueryResult is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "购物车为空");
        }
        // Parses a JSON array with the non-default binder. Each item's shoppingGoodsId, goodsNum,
        // goodsWeight and memo become the id, amount, weight and goodsDay of the single-item
        // update, so memo fills the goodsDay slot.
        List<OcShoppingGoodsDomain> ocShoppingGoodsDomainList = JsonUtil.buildNonDefaultBinder()
                .getJsonToList(shoppingGoodsStr, OcShoppingGoodsDomain.class);
        // Returned unchanged when every item succeeds, so success comes from the no-arg
        // constructor's defaults.
        HtmlJsonReBean htmlJsonReBean = new HtmlJsonReBean();
        if (ListUtil.isNotEmpty(ocShoppingGoodsDomainList)) {
            for (OcShoppingGoodsDomain ocShoppingGoodsDomain : ocShoppingGoodsDomainList) {
                // Each item's id, number, weight and memo are logged joined by dashes, at error
                // level, before it is updated.
                logger.error(CODE + ".updateShoppingGoodsNum", ocShoppingGoodsDomain.getShoppingGoodsId() + "-"
                        + ocShoppingGoodsDomain.getGoodsNum() + "-" + ocShoppingGoodsDomain.getGoodsWeight() + "-"
                        + ocShoppingGoodsDomain.getMemo());
                // Each item goes through updateShoppingGoodsNumCom on its own, and the loop does
                // not stop at a failure.
                HtmlJsonReBean numReBean = updateShoppingGoodsNumCom(request, ocShoppingGoodsDomain.getShoppingGoodsId(),
                        ocShoppingGoodsDomain.getGoodsNum(), ocShoppingGoodsDomain.getGoodsWeight(),
                        ocShoppingGoodsDomain.getMemo());
                // A failing result replaces the one to be returned, so the last failure wins. For
                // example, if items A and C fail and B succeeds, C's bean is returned and A's
                // error is lost.
                if (!HtmlJsonReBean.SUCCESS.equals(numReBean.getErrorCode())) {
                    htmlJsonReBean = numReBean;
                }
            }
        }

        return htmlJsonReBean;
    }

    /**
     * <p>
     * Title: updateShoppingState
     * </p>
     * <p>
     * Description: 更新购物车服务的状态
     * </p>
     * 
     * @param shoppingId
     * @param dataState
     * @param oldDataState
     * @return
     */
    @RequestMapping(value = "updateShoppingState.json", name = "更新购物车服务状态")
    @ResponseBody
    public HtmlJsonReBean updateShoppingState(String shoppingId, Integer dataState, Integer oldDataState) {
        // Only shoppingId is checked; dataState and oldDataState may be null when passed on.
        if (StringUtils.isBlank(shoppingId)) {
            logger.error(CODE + ".updateShoppingState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return updateShoppingStateCom(shoppingId, dataState, oldDataState);
    }

    /**
     * <p>
     * Title: saveContractByOcShopping
     * </p>
     * <p>
     * Description: 从购物车中下单
     * </p>
     * 
     * @param ocShoppingDomain
     * @return
     */
    @RequestMapping(value = "saveContractByOcShopping.json", name = "从购物车中下单")
    @ResponseBody
    public HtmlJsonReBean saveContractByOcShopping(HttpServletRequest request, OcShoppingDomain ocShoppingDomain,
            String contractTypepro) {
        // contractTypepro is passed on as received, including null.
        if (null == ocShoppingDomain) {
            logger.error(CODE + ".saveContractByOcShopping", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return saveContractByOcShoppingCom(request, ocShoppingDomain, contractTypepro);
    }

    /**
     * <p>
     * Title: insertShoppingGoods
     * </p>
     * <p>
     * Description: 增加购物车商品服务
     * </p>
     * 
     * @param ocShoppingGoodsDomain
     * @return
     */
    @RequestMapping(value = "insertShoppingGoods.json", name = "增加购物车商品服务")
    @ResponseBody
    public HtmlJsonReBean insertShoppingGoods(HttpServletRequest request,
            OcShoppingGoodsDomain ocShoppingGoodsDomain) {
        // Guard for the single cart goods insert; a null domain gets the "null" error bean.
        if (null == ocShoppingGoodsDomain) {
            logger.error(CODE + ".insertShoppingGoods", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return insertShoppingGoodsCom(request, ocShoppingGoodsDomain);
    }

    /**
     * <p>
     * Title: addShoppingGoodsBySpec
     * </p>
     * <p>
     * Description: 通过规格增加购物车SKU服务
     * </p>
     * 
     * @param request
     * @param goodsCode
     * @param specStr
     * @return
     */
    @RequestMapping(value = "addShoppingGoodsBySpec.json", name = "通过规格增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodsBySpec(HttpServletRequest request, String goodsCode, String specStr) {
        // Both the goods code and the spec string are required before the spec lookup runs.
        if (StringUtils.isBlank(specStr) || StringUtils.isBlank(goodsCode)) {
            logger.error(CODE + ".addShoppingGoodsBySpec", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return addShoppingGoodsBySpecCom(request, goodsCode, specStr, null);
    }

    /**
     * <p>
     * Title: addBatchShoppingGoodsBySpec
     * </p>
     * <p>
     * Description: 通过规格批量增加购物车SKU服务
     * </p>
     * 
     * @param request
     * @param rsSkuDomainListJson
     * @return
     */
    @RequestMapping(value = "addBatchShoppingGoodsBySpec.json", name = "通过规格批量增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addBatchShoppingGoodsBySpec(HttpServletRequest request, String rsSkuDomainListJson) {

        // A blank JSON string is refused before parsing.
        if (StringUtils.isBlank(rsSkuDomainListJson)) {
            logger.error(CODE + ".addBatchShoppingGoodsBySpec", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Parses the array with the normal binder into SKU domains, one per item to add.
        List<RsSkuDomain> rsSkuDomainList = JsonUtil.buildNormalBinder().getJsonToList(rsSkuDomainListJson,
                RsSkuDomain.class);
        // Becomes false after the first failing item and never returns to true.
        boolean errorCode = true;
        Map<String, Object> map = new HashMap<String, Object>();
        HtmlJsonReBean htmlJsonReBean = new HtmlJsonReBean();
        for (RsSkuDomain rsSkuDomain : rsSkuDomainList) {
            // Each entry's goodsCode goes in as the goods code and its goodsName as the spec
            // string.
            htmlJsonReBean = addShoppingGoodsBySpecCom(request, rsSkuDomain.getGoodsCode(), rsSkuDomain.getGoodsName(),
                    null);
            // Each failure is recorded under the key goodsCode-goodsName with the returned
            // message. For example, code G1 with name Red becomes key G1-Red, and the loop goes on
            // with the next entry.
            if (HtmlJsonReBean.ERRORCODE.equals(htmlJsonReBean.getErrorCode())) {
                errorCode = false;
                map.put(rsSkuDomain.getGoodsCode() + "-" + rsSkuDomain.getGoodsName(), htmlJsonReBean.getMsg());
                continue;
            }

        }
        // When any entry failed, the bean from the last iteration is reused: its code is forced to
        // ERRORCODE and its data becomes the map of every failure, while its message stays as the
        // last call left it.
        if (!errorCode) {
            htmlJsonReBean.setErrorCode(HtmlJsonReBean.ERRORCODE);
            htmlJsonReBean.setDataObj(map);
            return htmlJsonReBean;
        }
        // When all entries succeed, a fresh bean is returned instead of the last result.
        return new HtmlJsonReBean();
    }

    /**
     * <p>
     * Title: addShoppingGoodss
     * </p>
     * <p>
     * Description: 增加购物车SKU服务
     * </p>
     * 
     * @param request
     * @param skuId
     * @param goodsNum
     * @param goodsWeght
     * @param shoppingGoodsPm
     * @return
     */
    @RequestMapping(value = "addShoppingGoodss.json", name = "增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodss(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght) {
        // No checks here: skuId and the amounts go straight to addShoppingGoodsCustCom, whereas
        // addShoppingGoods uses addShoppingGoodsCom.
        return addShoppingGoodsCustCom(request, skuId, shoppingGoodsPm, goodsNum, goodsWeght, null);
    }

    /**
     * <p>
     * Title: addShoppingGoods
     * </p>
     * <p>
     * Description: 增加购物车SKU服务
     * </p>
     * 
     * @param request
     * @param skuId
     *            Sku的Id或商品的id
     * @param goodsNum
     *            购买数量
     * @param goodsWeght
     *            购买规格重量
     * @param shoppingGoodsPm
     *            营销活动
     * @return
     */
    @RequestMapping(value = "addShoppingGoods.json", name = "增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoods(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght) {
        // No checks here; a null skuId or amount reaches addShoppingGoodsCom unchanged.
        return addShoppingGoodsCom(request, skuId, shoppingGoodsPm, goodsNum, goodsWeght, null);
    }

    /**
     * 批量添加购物车
     * 
     * @param request
     * @param goodsBeanListJson
     * @return
     */
    @RequestMapping(value = "addBatchShoppingGoods.json", name = "批量增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addBatchShoppingGoods(HttpServletRequest request, String goodsBeanListJson) {
        // The log key names addBatchShoppingGoodsBySpec, although this is the goods-bean batch.
        if (StringUtils.isBlank(goodsBeanListJson)) {
            logger.error(CODE + ".addBatchShoppingGoodsBySpec", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Parses the list with the normal binder; addBatchShoppingsGoods repeats this same body
        // under another path.
        List<GoodsBean> goodsBeanList = JsonUtil.buildNormalBinder().getJsonToList(goodsBeanListJson,
                GoodsBean.class);
        return addShoppingGoodsComBean(request, goodsBeanList, null);
    }

    /**
     * Adds a SKU identified by its code. The code is first turned into a SKU id, then the same add
     * path as addShoppingGoods is used.
     */
    @RequestMapping(value = "addShoppingGoodsByCode.json", name = "增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodsByCode(HttpServletRequest request, String skuCode, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, String goodsType) {
        if (StringUtils.isBlank(skuCode)) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "skuCode为空");
        }
        // The lookup is scoped to the caller's tenant; a miss returns an error bean with an empty
        // message.
        RsSkuReDomain rsSkuReDomain = getRsByCode(skuCode, getTenantCode(request));
        if (null == rsSkuReDomain) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "");
        }

        // The resolved skuId is used in place of the code for the add.
        return addShoppingGoodsCom(request, rsSkuReDomain.getSkuId(), shoppingGoodsPm, goodsNum, goodsWeght, null);
    }

    @RequestMapping(value = "addShoppingGoodsByNo.json", name = "增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodsByNo(HttpServletRequest request, String skuNo, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, String goodsType) {
        if (StringUtils.isBlank(skuNo)) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "货号为空");
        }
        // Looks the SKU up by goods number together with the member ccode, the current channel,
        // the tenant and goodsType.
        RsSkuReDomain rsSkuReDomain = getRsByNo(skuNo, getMemberCcode(request), getNowChannel(request),
                getTenantCode(request), goodsType);
        // Logs the lookup inputs on every call, before the null check; addShoppingGoodsForNo logs
        // them only on a miss.
        logger.error(CODE + ".addShoppingGoodsByNo", skuNo + ":" + getMemberCcode(request) + ":"
                + getNowChannel(request) + ":" + getTenantCode(request));
        if (null == rsSkuReDomain) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "");
        }

        // A found SKU is added with addShoppingGoodsCom; addShoppingGoodsForNo uses
        // addShoppingGoodsCustCom at this step instead.
        return addShoppingGoodsCom(request, rsSkuReDomain.getSkuId(), shoppingGoodsPm, goodsNum, goodsWeght, null);
    }

    @RequestMapping(value = "addShoppingGoodsForNo.json", name = "增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodsForNo(HttpServletRequest request, String skuNo, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, String goodsType) {
        // Same lookup as addShoppingGoodsByNo; the two differ in when they log and in which base
        // add method they call.
        if (StringUtils.isBlank(skuNo)) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "货号为空");
        }
        RsSkuReDomain rsSkuReDomain = getRsByNo(skuNo, getMemberCcode(request), getNowChannel(request),
                getTenantCode(request), goodsType);
        if (null == rsSkuReDomain) {
            logger.error(CODE + ".addShoppingGoodsForNo", skuNo + ":" + getMemberCcode(request) + ":"
                    + getNowChannel(request) + ":" + getTenantCode(request));
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "");
        }

        // Adds through addShoppingGoodsCustCom with the resolved skuId.
        return addShoppingGoodsCustCom(request, rsSkuReDomain.getSkuId(), shoppingGoodsPm, goodsNum, goodsWeght, null);
    }

    @RequestMapping(value = "addShoppingGoodsForCh.json", name = "增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodsForCh(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght) {
        // Same call as addShoppingGoodss, exposed under another path.
        return addShoppingGoodsCustCom(request, skuId, shoppingGoodsPm, goodsNum, goodsWeght, null);
    }

    /**
     * <p>
     * Title: addShoppingGoodsCode
     * </p>
     * <p>
     * Description: 通过SKUcode增加购物车SKU服务,可传类型
     * </p>
     * 
     * @param goodsBeanStr
     * @return
     */
    @RequestMapping(value = "addShoppingGoodsCode.json", name = "通过SKUcode增加购物车SKU服务,可传类型")
    @ResponseBody
    public HtmlJsonReBean addShoppingGoodsCode(HttpServletRequest request, String goodsBeanStr) {
        // The goods bean string is passed on raw, with no blank check; parsing it is left to
        // addShoppingGoodsCodeCom.
        return addShoppingGoodsCodeCom(request, goodsBeanStr, null);
    }

    /**
     * <p>
     * Title: getShoppingGoods
     * </p>
     * <p>
     * Description: 获取购物车商品服务信息
     * </p>
     * 
     * @param shoppingGoodsId
     * @return
     */
    @RequestMapping(value = "getShoppingGoods.json", name = "获取购物车商品服务信息")
    @ResponseBody
    public OcShoppingGoodsReDomain getShoppingGoods(String shoppingGoodsId) {
        // A blank id returns null. updateShoppingGoodsPmInfo uses this method to load the record
        // it checks for ownership.
        if (StringUtils.isBlank(shoppingGoodsId)) {
            logger.error(CODE + ".getShoppingGoods", "param is null");
            return null;
        }
        return getShoppingGoodsCom(shoppingGoodsId);
    }

    /**
     * <p>
     * Title: updateShoppingGoods
     * </p>
     * <p>
     * Description: 更新购物车商品服务
     * </p>
     * 
     * @param ocShoppingGoodsDomain
     * @return
     */
    @RequestMapping(value = "updateShoppingGoods.json", name = "更新购物车商品服务")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoods(HttpServletRequest request,
            OcShoppingGoodsDomain ocShoppingGoodsDomain) {
        // A null domain is refused; a bound domain goes to updateShoppingGoodsCom unchanged.
        if (null == ocShoppingGoodsDomain) {
            logger.error(CODE + ".updateShoppingGoods", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return updateShoppingGoodsCom(request, ocShoppingGoodsDomain);
    }

    /**
     * 更新购物车
     * 
     * @param request
     * @param goodsStr
     * @return
     */
    @RequestMapping(value = "updateShoppingGood.json", name = "更新购物车商品服务")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGood(HttpServletRequest request, String goodsStr) {

        // Accepts the goods as one JSON string; the log key names updateShoppingGoodsNumBatchCom.
        if (StringUtils.isBlank(goodsStr)) {
            logger.error(CODE + ".updateShoppingGoodsNumBatchCom", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Parses a single object, not a list, then takes the same update path as
        // updateShoppingGoods.
        OcShoppingGoodsDomain ocShoppingGoodsDomain = JsonUtil.buildNormalBinder().getJsonToObject(goodsStr,
                OcShoppingGoodsDomain.class);
        return updateShoppingGoodsCom(request, ocShoppingGoodsDomain);
    }

    /**
     * <p>
     * Title: deleteShoppingGoods
     * </p>
     * <p>
     * Description: 删除购物车商品服务
     * </p>
     * 
     * @param shoppingGoodsId
     * @return
     */
    @RequestMapping(value = "deleteShoppingGoods.json", name = "删除购物车商品服务")
    @ResponseBody
    public HtmlJsonReBean deleteShoppingGoods(HttpServletRequest request, String shoppingGoodsId) {
        // Only the id is checked here; the request goes on to the base delete as well.
        if (StringUtils.isBlank(shoppingGoodsId)) {
            logger.error(CODE + ".deleteShoppingGoods", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return deleteShoppingGoodsCom(request, shoppingGoodsId);
    }

    /**
     * <p>
     * Title: deleteShoppingGoodsBatch
     * </p>
     * <p>
     * Description: 批量删除购物车商品服务
     * </p>
     * 
     * @param request
     * @param shoppingGoodsIdStr
     *            购物车商品id
     * @return
     */
    @RequestMapping(value = "deleteShoppingGoodsBatch.json", name = "批量删除购物车商品服务")
    @ResponseBody
    public HtmlJsonReBean deleteShoppingGoodsBatch(HttpServletRequest request, String shoppingGoodsIdStr) {
        if (StringUtils.isBlank(shoppingGoodsIdStr)) {
            logger.error(CODE + ".deleteShoppingGoodsBatch", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The batch delete also gets the map built by assemMapBuyParam, the same builder
        // queryShoppingPage uses.
        Map<String, Object> param = assemMapBuyParam(request);
        return deleteShoppingGoodsBatchCom(shoppingGoodsIdStr, param);

    }

    /**
     * <p>
     * Title: updateShoppingGoodsNumBatch
     * </p>
     * <p>
     * Description: 批量修改
     * </p>
     * 
     * @param goodsListStr
     * @return
     */
    @RequestMapping(value = "updateShoppingGoodsNumBatch.json", name = "批量修改")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoodsNumBatch(String goodsListStr) {

        // No request object is taken; the JSON list string is passed on raw for the base method to
        // parse.
        if (StringUtils.isBlank(goodsListStr)) {
            logger.error(CODE + ".updateShoppingGoodsNumBatch", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return updateShoppingGoodsNumBatchCom(goodsListStr);
    }

    /**
     * <p>
     * Title: queryShoppingGoodsPage
     * </p>
     * <p>
     * Description: 查询购物车商品服务分页
     * </p>
     * 
     * @param request
     * @return
     */
    @RequestMapping(value = "queryShoppingGoodsPage.json", name = "查询购物车商品服务分页列表")
    @ResponseBody
    public SupQueryResult<OcShoppingGoodsReDomain> queryShoppingGoodsPage(HttpServletRequest request) {
        // Uses assemMapParam; when it returns null the flags are skipped and null is passed on.
        Map<String, Object> param = assemMapParam(request);
        if (null != param) {
            param.put("order", true);
            // Sets the order and fuzzy flags on the map passed to queryShoppingGoodsPageCom.
            param.put("fuzzy", true);
        }
        return queryShoppingGoodsPageCom(request, param);
    }

    /**
     * <p>
     * Title: updateShoppingGoodsState
     * </p>
     * <p>
     * Description: 更新购物车商品服务的状态
     * </p>
     * 
     * @param shoppingGoodsId
     * @param dataState
     * @param oldDataState
     * @return
     */
    @RequestMapping(value = "updateShoppingGoodsState.json", name = "更新购物车商品服务状态")
    @ResponseBody
    public HtmlJsonReBean updateShoppingGoodsState(String shoppingGoodsId, Integer dataState, Integer oldDataState) {
        // Only the id is checked; both state values may be null when passed on.
        if (StringUtils.isBlank(shoppingGoodsId)) {
            logger.error(CODE + ".updateShoppingGoodsState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return updateShoppingGoodsStateCom(shoppingGoodsId, dataState, oldDataState);
    }

    /**
     * <p>
     * Title: queryShoppingToContract
     * </p>
     * <p>
     * Description: 购物车结算页面
     * </p>
     * 
     * @param request
     * @param shoppingGoodsIdStr
     * @return
     */
    @RequestMapping(value = "queryShoppingToContract.json", name = "购物车结算页面")
    @ResponseBody
    public List<OcShoppingReDomain> queryShoppingToContract(HttpServletRequest request, String shoppingGoodsIdStr,
            String contractPmode) {
        // A blank id list returns null, as does an empty cart below, so null means the settlement
        // page cannot be built.
        if (StringUtils.isBlank(shoppingGoodsIdStr)) {
            logger.error(CODE + ".queryShoppingToContract", "param is null");
            return null;
        }
        // Reads the cart first; a null result or an empty list stops here.
        SupQueryResult<OcShoppingReDomain> ocShoppingReDomainSupQueryResult = queryShoppingPage(request);
        if (null == ocShoppingReDomainSupQueryResult
                || ListUtil.isEmpty(ocShoppingReDomainSupQueryResult.getList())) {
            logger.error(CODE + ".queryShoppingToContract", "ocShoppingReDomainSupQueryResult is null");
            return null;
        }

        // Passes the id string and contractPmode, with null as the third argument.
        return queryShoppingToContractCom(request, shoppingGoodsIdStr, null, contractPmode);
    }

    /**
     * <p>
     * Title: queryToContractCode
     * </p>
     * <p>
     * Description: 直接结算页面通过skuCode,可传类型
     * </p>
     * 
     * @param request
     * @param skuCode
     * @param shoppingGoodsPm
     * @param goodsNum
     * @param goodsWeght
     * @param shoppingType
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "queryToContractCode.json", name = "直接结算页面通过skuCode,可传类型")
    @ResponseBody
    public List<OcShoppingReDomain> queryToContractCode(HttpServletRequest request, String skuCode,
            String shoppingGoodsPm, BigDecimal goodsNum, BigDecimal goodsWeght, String shoppingType,
            String contractNbillcode, String pricesetType, String contractPmode) throws Exception {
        // Only skuCode is required; the quantity, promotion, type and bill fields pass through,
        // with null in the ninth position.
        if (StringUtils.isBlank(skuCode)) {
            logger.error(CODE + ".queryToContractCode", "param is null");
            return null;
        }

        return queryToContractCodeCom(request, skuCode, shoppingGoodsPm, goodsNum, goodsWeght, shoppingType,
                contractNbillcode, pricesetType, null, contractPmode);
    }

    @RequestMapping(value = "queryToContractCodeList.json", name = "直接结算页面通过skuCodeList,可传类型")
    @ResponseBody
    public List<OcShoppingReDomain> queryToContractCodeList(HttpServletRequest request, String goodsBeanStr,
            String contractPmode) throws Exception {
        // Only the JSON string is checked; importGoodsList calls this method with contractPmode
        // null.
        if (StringUtils.isBlank(goodsBeanStr)) {
            logger.error(CODE + ".queryToContractCodeList", "param is null");
            return null;
        }

        return queryToContractCodeListCom(request, goodsBeanStr, null, contractPmode);
    }

    /**
     * <p>
     * Title: importGoodsList
     * </p>
     * <p>
     * Description: 导入商品清单，按货号查找商品后进入直接结算页面
     * </p>
     * 
     * @param request
     * @param data
     * @param channelCodeStr
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "importGoodsList.json", name = "导入商品清单")
    @ResponseBody
    public HtmlJsonReBean importGoodsList(HttpServletRequest request, String data, String channelCodeStr)
            throws Exception {
        // Both the data and the channel codes are required. Errors in this method use the literal
        // code error rather than HtmlJsonReBean.ERRORCODE.
        if (StringUtils.isBlank(data) || StringUtils.isBlank(channelCodeStr)) {
            logger.error(CODE + ".importGoodsList", "param is null");
            return new HtmlJsonReBean("error", "传参为空");
        }
        // Logs the raw input before it is parsed.
        logger.info("importGoodsList.input data", data);
        // Parses the import rows; a null list is reported as "tolist有误".
        List<AppImportGoodsListDomian> appImportGoodsListDomianList = JsonUtil.buildNormalBinder()
                .getJsonToList(data, AppImportGoodsListDomian.class);
        if (appImportGoodsListDomianList == null) {
            logger.error(CODE + ".appImportGoodsListDomianList", "param is null");
            return new HtmlJsonReBean("error", "tolist有误");
        }
        String msg = "";
        List<String> errorList = new ArrayList<String>();
        List<GoodsBeanDomain> goodsBeanDomainList = new ArrayList<GoodsBeanDomain>();
        // Each row gets its own search map: ykflag true, the channel codes, phrase matching and
        // the row's goods number as the search text.
        for (int i = 0; i < appImportGoodsListDomianList.size(); i++) {
            GoodsBeanDomain goodsBeanDomain = new GoodsBeanDomain();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ykflag", "true");
            map.put("channelCodeStr", channelCodeStr);
            map.put("searchType", "match_phrase");
            map.put("searchParam", appImportGoodsListDomianList.get(i).getGoodsNo());
            // One search call is made per row, so the number of calls grows with the number of
            // rows.
            SupQueryResult<?> supQueryResult = searchengineCon.find(request, map);
            // A row with no hits adds an entry of zero-based index, colon and goods number, plus
            // "不存在。". For example, row 2 with goods number A100 adds "2:A100不存在。".
            if (supQueryResult.getList().size() == 0) {
                msg = i + ":" + appImportGoodsListDomianList.get(i).getGoodsNo();
                msg = msg + "不存在。";
                errorList.add(msg);
            } else {
                // Only the first hit is used. It is serialized and parsed back into a map so that
                // skuCode can be read without knowing the hit's type.
                Map<String, Object> jsonToMap = JsonUtil.buildNormalBinder().getJsonToMap(
                        JsonUtil.buildNormalBinder().toJson(supQueryResult.getList().get(0)), String.class,
                        Object.class);
                goodsBeanDomain.setSkuCode(String.valueOf(jsonToMap.get("skuCode")));
                // The row's goods number sets the quantity, and its operationsTime goes into
                // goodsDay.
                goodsBeanDomain.setGoodsNum(appImportGoodsListDomianList.get(i).getGoodsNum());
                goodsBeanDomain.setChannelCode(channelCodeStr);
                // Every imported bean gets the fixed check flag nck and the channel codes from the
                // request.
                goodsBeanDomain.setCheckGoodsNum("nck");
                goodsBeanDomain.setGoodsDay(appImportGoodsListDomianList.get(i).getOperationsTime());
                goodsBeanDomainList.add(goodsBeanDomain);
            }
        }
        // Any miss rejects the whole import and returns every error message, so no settlement is
        // built from a partial list.
        if (!errorList.isEmpty()) {
            return new HtmlJsonReBean("error", "检查数据存在错误", errorList);
        }
        // The beans are serialized back to JSON because queryToContractCodeList takes a string.
        String goodsBeanStr = JsonUtil.buildNormalBinder().toJson(goodsBeanDomainList);
        // The response holds two entries: first the settlement list, which may be null, then the
        // parsed input rows.
        List<Object> list = new ArrayList<Object>();
        list.add(queryToContractCodeList(request, goodsBeanStr, null));
        list.add(appImportGoodsListDomianList);
        return new HtmlJsonReBean(list);
    }

    /**
     * <p>
     * Title: queryToContract
     * </p>
     * <p>
     * Description: 直接结算页面
     * </p>
     * 
     * @param request
     * @param skuId
     * @param shoppingGoodsPm
     * @param goodsNum
     * @param goodsWeght
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "queryToContract.json", name = "直接结算页面")
    @ResponseBody
    public List<OcShoppingReDomain> queryToContract(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, String contractPmode) throws Exception {
        // skuId is the only required argument; the rest are passed on, with null as the sixth
        // argument.
        if (null == skuId) {
            logger.error(CODE + ".queryToContract", "skuId is null");
            return null;
        }
        // Any exception from the base method is caught and logged, and null is returned instead.
        try {
            return queryToContractCom(request, skuId, shoppingGoodsPm, goodsNum, goodsWeght, null, contractPmode);
        } catch (Exception e) {
            logger.error(CODE + ".queryToContract.ex", e);
        }
        return null;
    }

    /**
     * <p>
     * Title: addBatchShoppingsGoods
     * </p>
     * <p>
     * Description: 批量增加购物车
     * </p>
     * 
     * @param request
     * @param goodsBeanListJson
     * @return
     */
    @RequestMapping(value = "addBatchShoppingsGoods.json", name = "批量增加购物车SKU服务")
    @ResponseBody
    public HtmlJsonReBean addBatchShoppingsGoods(HttpServletRequest request, String goodsBeanListJson) {
        // Same body as addBatchShoppingGoods under another path; the log key names
        // addBatchShoppingGoodsBySpec.
        if (StringUtils.isBlank(goodsBeanListJson)) {
            logger.error(CODE + ".addBatchShoppingGoodsBySpec", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        List<GoodsBean> goodsBeanList = JsonUtil.buildNormalBinder().getJsonToList(goodsBeanListJson,
                GoodsBean.class);
        return addShoppingGoodsComBean(request, goodsBeanList, null);
    }

    /**
     * <p>
     * Title: importShoppingGoods
     * </p>
     * <p>
     * Description: 商品批量导入购物车
     * </p>
     * 
     * @param request
     * @param goodsBeannStr
     * @return
     */
    @RequestMapping(value = "importShoppingGoods.json", name = "商品批量导入购物车")
    @ResponseBody
    public HtmlJsonReBean importShoppingGoods(HttpServletRequest request, String goodsBeannStr) {

        // Uses isEmpty rather than isBlank, so a whitespace-only string is still sent to the JSON
        // parser.
        if (StringUtils.isEmpty(goodsBeannStr)) {
            logger.error(CODE + ".importShoppingGoods", "goodsBeannStr is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Parses the list with the normal binder and passes it to the base import.
        List<GoodsBean> goodsBeanList = JsonUtil.buildNormalBinder().getJsonToList(goodsBeannStr, GoodsBean.class);
        return importShoppingGoodsCom(request, goodsBeanList, null);
    }
    /**
     * <p>
     * Title: addBatchShoppingGoodsNew
     * </p>
     * <p>
     * Description: 批量增加购物车SKU服务(再次购买)
     * </p>
     * 
     * @param request
     * @param goodsBeanListJson
     * @return
     */
    @RequestMapping(value = "addBatchShoppingGoodsNew.json", name = "批量增加购物车SKU服务(再次购买)")
    @ResponseBody
    public HtmlJsonReBean addBatchShoppingGoodsNew(HttpServletRequest request, String goodsBeanListJson) {
        // Same checks as addBatchShoppingGoods, but delegates to addShoppingGoodsComBeanNew.
        if (StringUtils.isBlank(goodsBeanListJson)) {
            logger.error(CODE + ".addBatchShoppingGoodsBySpec", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        List<GoodsBean> goodsBeanList = JsonUtil.buildNormalBinder().getJsonToList(goodsBeanListJson,
                GoodsBean.class);
        return addShoppingGoodsComBeanNew(request, goodsBeanList, null);
    }
    
    /**
     * Spreads rebate amounts over a contract sent as JSON. Before delegating, it checks login,
     * parse success, required contents and that the session user owns the contract.
     */
    @RequestMapping(value = "querySettlementToReb.json", name = "返利平摊返利金额")
    @ResponseBody
    public HtmlJsonReBean querySettlementToReb(HttpServletRequest request, String ocContract) {
    	if (StringUtils.isBlank(ocContract)) {
            logger.error(CODE + ".querySettlementToReb", "param is null");
            return new HtmlJsonReBean("error", "param is null");
      }
    	// A login is checked before the JSON is parsed.
    	UserSession userSession = getUserSession(request);
        if (null == userSession){
        	logger.error(CODE + ".querySettlementToReb.userSession", "未登录");
            return new HtmlJsonReBean("error", "未登录");
        }
    	// Parses the contract JSON with the normal binder; a null result is reported as "数据类型错误".
    	OcContractDomain ocContractDomain=JsonUtil.buildNormalBinder().getJsonToObject(ocContract, OcContractDomain.class);
    	if (null == ocContractDomain) {
            logger.error(CODE + ".querySettlementToReb", "数据类型错误"+JsonUtil.buildNonNullBinder().toJson(ocContractDomain));
            return new HtmlJsonReBean("error", "数据类型错误");
      }
    	List<OcContractSettlDomain> settlDomains=ocContractDomain.getOcContractSettlList();
    	// The contract needs a non-empty settlement list, a non-empty goods list and a non-blank
    	// memberBcode; the whole contract is logged when any is missing.
    	if (ListUtil.isEmpty(settlDomains) || ListUtil.isEmpty(ocContractDomain.getGoodsList()) || StringUtils.isBlank(ocContractDomain.getMemberBcode())) {
            logger.error(CODE + ".querySettlementToReb.settlDomains", JsonUtil.buildNonNullBinder().toJson(ocContractDomain));
            return new HtmlJsonReBean("error", "数据错误");
      }
    	// The contract's memberBcode must equal the session userPcode. For example, memberBcode M1
    	// with session U2 returns "账户不一致".
    	if(!ocContractDomain.getMemberBcode().equals(userSession.getUserPcode())){
    		logger.error(CODE + ".querySettlementToReb.settlDomains.userPcode","userPcode:"+userSession.getUserPcode()+"memberCode:"+ocContractDomain.getMemberBcode());
            return new HtmlJsonReBean("error", "账户不一致");
    	}
    	// Only a contract that has passed every check reaches the base rebate calculation.
    	return querySettlementToComReb(request, ocContractDomain);
    }
}
