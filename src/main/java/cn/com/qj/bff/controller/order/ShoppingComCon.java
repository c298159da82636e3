/*
 * Shared shopping-cart logic for concrete controllers: cart and cart-row changes, adding SKUs to a
 * cart, checkout previews, placing orders from checked rows, and spreading a rebate over contract
 * goods. Each method adds the tenant and buyer codes from the request to a domain object or
 * parameter map and passes it to OcShoppingService, RsSkuService or OcContractService. Checkout
 * previews and order placement both go through toContract, which groups goods rows by seller and
 * channel and totals each group with setShoppingGoods. Adding goods finds or creates the buyer's
 * cart for the SKU's seller and channel, then merges into the row for the same SKU. Objects move
 * between domain classes through the JSON round trip in copy.
 */
package cn.com.qj.bff.controller.order;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.oc.GoodsBean;
import cn.com.qj.bff.domain.oc.OcContractDomain;
import cn.com.qj.bff.domain.oc.OcContractGoodsDomain;
import cn.com.qj.bff.domain.oc.OcContractSettlDomain;
import cn.com.qj.bff.domain.oc.OcShoppingDomain;
import cn.com.qj.bff.domain.oc.OcShoppingGoodsDomain;
import cn.com.qj.bff.domain.oc.OcShoppingGoodsReDomain;
import cn.com.qj.bff.domain.oc.OcShoppingReDomain;
import cn.com.qj.bff.domain.rs.RsSkuReDomain;
import cn.com.qj.bff.service.oc.OcContractService;
import cn.com.qj.bff.service.oc.OcShoppingService;
import cn.com.qj.bff.service.rs.RsSkuService;
import cn.com.qj.bff.springmvc.SpringmvnNewController;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 购物车的公共服务：购物车、加入购物车、结算、下单、返利平摊
 * <p>
 * 最后一个 Map 参数为附加的查询条件，给出时并入查询
 */
public abstract class ShoppingComCon extends SpringmvnNewController {

    /**
     * Prefix for error log entries, joined with the method name, e.g.
     * "oc.ShoppingComCon.addShoppingGoods".
     */
    private static final String CODE = "oc.ShoppingComCon";

    @Autowired
    private OcShoppingService ocShoppingService;

    @Autowired
    private RsSkuService rsSkuService;

    @Autowired
    private OcContractService ocContractService;

    /**
     * The buyer (memberBcode) is set to the request's merchant code and the tenant to the
     * request's tenant, so caller-supplied values for these two fields are replaced.
     */
    protected HtmlJsonReBean saveShoppingCom(HttpServletRequest request, OcShoppingDomain ocShoppingDomain) {
        ocShoppingDomain.setMemberBcode(getMerchantCode(request));
        ocShoppingDomain.setTenantCode(getTenantCode(request));
        return ocShoppingService.saveShopping(ocShoppingDomain);
    }

    /**
     * Returns null when no cart has this id; otherwise the cart with its goods rows and total
     * attached by fillShopping.
     */
    protected OcShoppingReDomain getShoppingCom(String shoppingId) {
        OcShoppingReDomain ocShoppingReDomain = ocShoppingService.getShopping(shoppingId);
        return null == ocShoppingReDomain ? null : fillShopping(ocShoppingReDomain);
    }

    /**
     * Only the tenant is forced from the request here; memberBcode stays as the caller set it.
     */
    protected HtmlJsonReBean updateShoppingCom(HttpServletRequest request, OcShoppingDomain ocShoppingDomain) {
        ocShoppingDomain.setTenantCode(getTenantCode(request));
        return ocShoppingService.updateShopping(ocShoppingDomain);
    }

    protected HtmlJsonReBean deleteShoppingCom(String shoppingId) {
        return ocShoppingService.deleteShopping(shoppingId);
    }

    protected HtmlJsonReBean updateShoppingStateCom(String shoppingId, Integer dataState, Integer oldDataState) {
        return ocShoppingService.updateShoppingState(shoppingId, dataState, oldDataState);
    }

    /**
     * 符合条件的购物车商品行数
     */
    protected SupQueryResult<Integer> wishListsCom(HttpServletRequest request, Map<String, Object> param) {
        SupQueryResult<Integer> supQueryResult = new SupQueryResult<Integer>();
        // This returns a count, not rows: the list holds one element, the total number of goods
        // rows matching param, narrowed from long to int. The total is fixed at 1 for that single
        // element, e.g. 7 matching rows give list [7] and total 1.
        supQueryResult.setList(Collections.singletonList((int) ocShoppingService.queryShoppingGoodsPage(param).getTotal()));
        supQueryResult.setTotal(1);
        return supQueryResult;
    }

    protected SupQueryResult<Integer> shoppingListCom(HttpServletRequest request, Map<String, Object> param) {
        return wishListsCom(request, param);
    }

    /**
     * 购物车分页，每个购物车带上它的商品与合计
     */
    protected SupQueryResult<OcShoppingReDomain> queryShoppingPageCom(HttpServletRequest request,
            Map<String, Object> param, Map<String, Object> extraParam) {
        // extraParam is merged after param, so a key present in both takes extraParam's value.
        if (null != extraParam) {
            param.putAll(extraParam);
        }
        SupQueryResult<OcShoppingReDomain> supQueryResult = ocShoppingService.queryShoppingPage(param);
        // Each cart on the page triggers one more goods query in fillShopping, so a page of N
        // carts costs N+1 service calls.
        for (OcShoppingReDomain ocShoppingReDomain : supQueryResult.getList()) {
            fillShopping(ocShoppingReDomain);
        }
        return supQueryResult;
    }

    private OcShoppingReDomain fillShopping(OcShoppingReDomain ocShoppingReDomain) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Goods rows are looked up by the cart's shoppingCode and tenantCode. The same cart object
        // is then updated and returned.
        param.put("shoppingCode", ocShoppingReDomain.getShoppingCode());
        param.put("tenantCode", ocShoppingReDomain.getTenantCode());
        return setShoppingGoods(ocShoppingReDomain, ocShoppingService.queryShoppingGoodsPage(param).getList());
    }

    private static OcShoppingReDomain setShoppingGoods(OcShoppingReDomain ocShoppingReDomain,
            List<OcShoppingGoodsReDomain> ocShoppingGoodsReDomainList) {
        // The total is the sum over rows of pricesetNprice x goodsNum, with nulls as 0. For
        // example, rows 2.50 x 3 and 4.00 x 1 give 11.50, and an empty list gives 0.
        BigDecimal shoppingMoney = BigDecimal.ZERO;
        for (OcShoppingGoodsReDomain ocShoppingGoodsReDomain : ocShoppingGoodsReDomainList) {
            shoppingMoney = shoppingMoney.add(multiply(ocShoppingGoodsReDomain.getPricesetNprice(), ocShoppingGoodsReDomain.getGoodsNum()));
        }
        ocShoppingReDomain.setShoppingGoodsList(ocShoppingGoodsReDomainList);
        ocShoppingReDomain.setShoppingMoney(shoppingMoney);
        return ocShoppingReDomain;
    }

    protected HtmlJsonReBean insertShoppingGoodsCom(HttpServletRequest request, OcShoppingGoodsDomain ocShoppingGoodsDomain) {
        // Same stamping as saveShoppingCom, applied to a single goods row.
        ocShoppingGoodsDomain.setMemberBcode(getMerchantCode(request));
        ocShoppingGoodsDomain.setTenantCode(getTenantCode(request));
        return ocShoppingService.saveShoppingGoods(ocShoppingGoodsDomain);
    }

    protected OcShoppingGoodsReDomain getShoppingGoodsCom(String shoppingGoodsId) {
        return ocShoppingService.getShoppingGoods(shoppingGoodsId);
    }

    protected HtmlJsonReBean updateShoppingGoodsCom(HttpServletRequest request, OcShoppingGoodsDomain ocShoppingGoodsDomain) {
        // A null row gets an error bean before the tenant is set, which would otherwise throw
        // NullPointerException.
        if (null == ocShoppingGoodsDomain) {
            logger.error(CODE + ".updateShoppingGoodsCom", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数错误");
        }
        ocShoppingGoodsDomain.setTenantCode(getTenantCode(request));
        return ocShoppingService.updateShoppingGoods(ocShoppingGoodsDomain);
    }

    protected HtmlJsonReBean deleteShoppingGoodsCom(HttpServletRequest request, String shoppingGoodsId) {
        OcShoppingGoodsReDomain ocShoppingGoodsReDomain = ocShoppingService.getShoppingGoods(shoppingGoodsId);
        // The row's memberBcode must equal the request's merchant code, compared through
        // String.valueOf, so a null merchant code is compared as "null". When no row exists for
        // the id, the check is skipped and the delete still goes to the service.
        if (null != ocShoppingGoodsReDomain && !String.valueOf(getMerchantCode(request)).equals(ocShoppingGoodsReDomain.getMemberBcode())) {
            logger.error(CODE + ".deleteShoppingGoodsCom", "越权操作 " + shoppingGoodsId);
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "越权操作");
        }
        return ocShoppingService.deleteShoppingGoods(shoppingGoodsId);
    }

    /**
     * 批量删除，只删 param 中 memberBcode 买家自己的商品
     */
    protected HtmlJsonReBean deleteShoppingGoodsBatchCom(String shoppingGoodsIdStr, Map<String, Object> param) {
        // Ids that are not found or belong to another buyer are left out. The delete results are
        // not collected, and a new HtmlJsonReBean is returned.
        for (String shoppingGoodsId : ownShoppingGoodsIdList(shoppingGoodsIdStr, param.get("memberBcode"))) {
            ocShoppingService.deleteShoppingGoods(shoppingGoodsId);
        }
        return new HtmlJsonReBean();
    }

    /**
     * shoppingGoodsIdStr 中属于买家 memberBcode 的商品 id
     */
    private List<String> ownShoppingGoodsIdList(String shoppingGoodsIdStr, Object memberBcode) {
        List<String> shoppingGoodsIdList = new ArrayList<String>();
        // The string is split on commas together with any surrounding whitespace, so "12, 15 ,20"
        // gives "12", "15", "20". shoppingGoodsIdStr must not be null.
        for (String shoppingGoodsId : shoppingGoodsIdStr.split("\\s*,\\s*")) {
            OcShoppingGoodsReDomain ocShoppingGoodsReDomain = ocShoppingService.getShoppingGoods(shoppingGoodsId);
            // memberBcode is compared as text, so an Integer 5 matches a row whose memberBcode is
            // "5".
            if (null != ocShoppingGoodsReDomain && String.valueOf(memberBcode).equals(ocShoppingGoodsReDomain.getMemberBcode())) {
                shoppingGoodsIdList.add(shoppingGoodsId);
            }
        }
        return shoppingGoodsIdList;
    }

    protected HtmlJsonReBean updateShoppingGoodsStateCom(String shoppingGoodsId, Integer dataState, Integer oldDataState) {
        return ocShoppingService.updateShoppingGoodsState(shoppingGoodsId, dataState, oldDataState);
    }

    protected SupQueryResult<OcShoppingGoodsReDomain> queryShoppingGoodsPageCom(HttpServletRequest request,
            Map<String, Object> param) {
        // memberBcode is overwritten with the request's merchant code, so the page holds only the
        // caller's own rows whatever param contained.
        param.put("memberBcode", getMerchantCode(request));
        return ocShoppingService.queryShoppingGoodsPage(param);
    }

    protected HtmlJsonReBean updateShoppingGoodsPmInfoCom(HttpServletRequest request, String shoppingGoodsId, String promotionCode) {
        OcShoppingGoodsDomain ocShoppingGoodsDomain = new OcShoppingGoodsDomain();
        // shoppingGoodsId must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. Only the id and promotionCode are set on the update domain.
        ocShoppingGoodsDomain.setShoppingGoodsId(Integer.valueOf(shoppingGoodsId));
        ocShoppingGoodsDomain.setPromotionCode(promotionCode);
        return ocShoppingService.updateShoppingGoods(ocShoppingGoodsDomain);
    }

    /**
     * 选中或取消：shoppingGoodsIdStr 中登录买家自己的商品，未给出时为 shoppingCode 购物车的全部商品
     */
    protected HtmlJsonReBean updateShoppingGoodsCheckStateCom(HttpServletRequest request, String shoppingGoodsIdStr,
            String shoppingCode, Integer checkState) {
        List<String> shoppingGoodsIdList = new ArrayList<String>();
        // A null or blank id string selects the fallback, which queries by shoppingCode and
        // memberBcode without tenantCode.
        if (StringUtils.isNotBlank(shoppingGoodsIdStr)) {
            shoppingGoodsIdList = ownShoppingGoodsIdList(shoppingGoodsIdStr, getMerchantCode(request));
        } else {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("shoppingCode", shoppingCode);
            param.put("memberBcode", getMerchantCode(request));
            for (OcShoppingGoodsReDomain ocShoppingGoodsReDomain : ocShoppingService.queryShoppingGoodsPage(param).getList()) {
                shoppingGoodsIdList.add(String.valueOf(ocShoppingGoodsReDomain.getShoppingGoodsId()));
            }
        }
        // Each id becomes its own update that carries only the id and checkState. The ids come
        // from rows that were actually found, so they parse as integers.
        for (String shoppingGoodsId : shoppingGoodsIdList) {
            OcShoppingGoodsDomain ocShoppingGoodsDomain = new OcShoppingGoodsDomain();
            ocShoppingGoodsDomain.setShoppingGoodsId(Integer.valueOf(shoppingGoodsId));
            ocShoppingGoodsDomain.setCheckState(checkState);
            ocShoppingService.updateShoppingGoods(ocShoppingGoodsDomain);
        }
        return new HtmlJsonReBean();
    }

    /**
     * 修改数量、重量与备注（goodsDay）
     */
    protected HtmlJsonReBean updateShoppingGoodsNumCom(HttpServletRequest request, Integer shoppingGoodsId,
            BigDecimal amount, BigDecimal goodWeight, String goodsDay) {
        // request is never read, which lets the batch method pass null. Arguments given as null
        // are set on the domain as null.
        OcShoppingGoodsDomain ocShoppingGoodsDomain = new OcShoppingGoodsDomain();
        ocShoppingGoodsDomain.setShoppingGoodsId(shoppingGoodsId);
        ocShoppingGoodsDomain.setGoodsNum(amount);
        ocShoppingGoodsDomain.setGoodsWeight(goodWeight);
        ocShoppingGoodsDomain.setMemo(goodsDay);
        return ocShoppingService.updateShoppingGoods(ocShoppingGoodsDomain);
    }

    protected HtmlJsonReBean updateShoppingGoodsNumBatchCom(String goodsListStr) {
        // goodsListStr is a JSON array of OcShoppingGoodsDomain objects; from each entry only
        // shoppingGoodsId, goodsNum, goodsWeight and memo are used.
        List<OcShoppingGoodsDomain> ocShoppingGoodsDomainList = JsonUtil.buildNormalBinder().getJsonToList(goodsListStr, OcShoppingGoodsDomain.class);
        if (null == ocShoppingGoodsDomainList) {
            logger.error(CODE + ".updateShoppingGoodsNumBatchCom", "goodsListStr is error " + goodsListStr);
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数错误");
        }
        for (OcShoppingGoodsDomain ocShoppingGoodsDomain : ocShoppingGoodsDomainList) {
            HtmlJsonReBean htmlJsonReBean = updateShoppingGoodsNumCom(null, ocShoppingGoodsDomain.getShoppingGoodsId(),
                    ocShoppingGoodsDomain.getGoodsNum(), ocShoppingGoodsDomain.getGoodsWeight(), ocShoppingGoodsDomain.getMemo());
            // The loop stops at the first non-success result and returns it; updates already made
            // for earlier entries stay applied.
            if (!HtmlJsonReBean.SUCCESS.equals(htmlJsonReBean.getErrorCode())) {
                return htmlJsonReBean;
            }
        }
        return new HtmlJsonReBean();
    }

    protected RsSkuReDomain getRsByCode(String skuCode, String tenantCode) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("skuCode", skuCode);
        param.put("tenantCode", tenantCode);
        return rsSkuService.getSkuByParam(param);
    }

    /**
     * 渠道商家（memberCcode）的货号为 skuNo 的 SKU
     */
    protected RsSkuReDomain getRsByNo(String skuNo, String memberCcode, String channelCode, String tenantCode, String goodsType) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("skuNo", skuNo);
        param.put("memberCcode", memberCcode);
        param.put("channelCode", channelCode);
        param.put("tenantCode", tenantCode);
        // goodsType is added only when it is non-blank, so a null or empty value leaves the lookup
        // unfiltered by type.
        if (StringUtils.isNotBlank(goodsType)) {
            param.put("goodsType", goodsType);
        }
        return rsSkuService.getSkuByParam(param);
    }

    private RsSkuReDomain getRsByBean(GoodsBean goodsBean, String tenantCode) {
        // A non-blank skuCode is used first, within the tenant; otherwise the SKU is fetched by
        // skuId.
        return StringUtils.isNotBlank(goodsBean.getSkuCode()) ? getRsByCode(goodsBean.getSkuCode(), tenantCode)
                : rsSkuService.getSku(goodsBean.getSkuId());
    }

    protected HtmlJsonReBean addShoppingGoodsCom(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, Map<String, Object> extraParam) {
        // A null channelCode makes addShoppingGoods use the SKU's own channel to pick the cart.
        return addShoppingGoods(request, rsSkuService.getSku(skuId), goodsNum, goodsWeght, shoppingGoodsPm, null, extraParam);
    }

    /**
     * 加入当前渠道的购物车
     */
    protected HtmlJsonReBean addShoppingGoodsCustCom(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, Map<String, Object> extraParam) {
        // getNowChannel(request) is passed, so the cart and row channel come from the current
        // channel instead of the SKU's.
        return addShoppingGoods(request, rsSkuService.getSku(skuId), goodsNum, goodsWeght, shoppingGoodsPm,
                getNowChannel(request), extraParam);
    }

    protected HtmlJsonReBean addShoppingGoodsCodeCom(HttpServletRequest request, String goodsBeanStr, Map<String, Object> extraParam) {
        // goodsBeanStr must be a single JSON object; a null parse result is reported as a
        // parameter error.
        GoodsBean goodsBean = JsonUtil.buildNormalBinder().getJsonToObject(goodsBeanStr, GoodsBean.class);
        if (null == goodsBean) {
            logger.error(CODE + ".addShoppingGoodsCodeCom", "goodsBeanStr is error " + goodsBeanStr);
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数错误");
        }
        return addShoppingGoodsComBean(request, Collections.singletonList(goodsBean), extraParam);
    }

    /**
     * 按商品与规格（SKU 的 skuName）加入一件
     */
    protected HtmlJsonReBean addShoppingGoodsBySpecCom(HttpServletRequest request, String goodsCode, String specStr,
            Map<String, Object> extraParam) {
        // The SKU is picked by goodsCode, by skuName equal to specStr and by tenant. Quantity,
        // weight and promotion are null, so one unit is added.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("goodsCode", goodsCode);
        param.put("skuName", specStr);
        param.put("tenantCode", getTenantCode(request));
        return addShoppingGoods(request, rsSkuService.getSkuByParam(param), null, null, null, null, extraParam);
    }

    protected HtmlJsonReBean addShoppingGoodsComBean(HttpServletRequest request, List<GoodsBean> goodsBeanList,
            Map<String, Object> extraParam) {
        if (null == goodsBeanList) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数错误");
        }
        // Beans are added in order. The first failure is returned, and additions made for earlier
        // beans remain in the cart.
        for (GoodsBean goodsBean : goodsBeanList) {
            HtmlJsonReBean htmlJsonReBean = addShoppingGoods(request, getRsByBean(goodsBean, getTenantCode(request)),
                    goodsBean.getGoodsNum(), goodsBean.getGoodsWeight(), null, null, extraParam);
            if (!HtmlJsonReBean.SUCCESS.equals(htmlJsonReBean.getErrorCode())) {
                return htmlJsonReBean;
            }
        }
        return new HtmlJsonReBean();
    }

    protected HtmlJsonReBean addShoppingGoodsComBeanNew(HttpServletRequest request, List<GoodsBean> goodsBeanList,
            Map<String, Object> extraParam) {
        return addShoppingGoodsComBean(request, goodsBeanList, extraParam);
    }

    /**
     * 按货号导入当前渠道的购物车，不存在的货号在 dataObj 中返回
     */
    protected HtmlJsonReBean importShoppingGoodsCom(HttpServletRequest request, List<GoodsBean> goodsBeanList,
            Map<String, Object> extraParam) {
        if (null == goodsBeanList) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数错误");
        }
        List<String> unknownSkuNoList = new ArrayList<String>();
        for (GoodsBean goodsBean : goodsBeanList) {
            // Each line is resolved by skuNo within the request's memberCcode, the current channel
            // and the tenant, with no goodsType filter.
            RsSkuReDomain rsSkuReDomain = getRsByNo(goodsBean.getSkuNo(), getMemberCcode(request), getNowChannel(request),
                    getTenantCode(request), null);
            // An unknown skuNo does not stop the import and is only recorded, but a failed add for
            // a known SKU returns at once.
            if (null == rsSkuReDomain) {
                unknownSkuNoList.add(goodsBean.getSkuNo());
                continue;
            }
            HtmlJsonReBean htmlJsonReBean = addShoppingGoods(request, rsSkuReDomain, goodsBean.getGoodsNum(),
                    goodsBean.getGoodsWeight(), null, getNowChannel(request), extraParam);
            if (!HtmlJsonReBean.SUCCESS.equals(htmlJsonReBean.getErrorCode())) {
                return htmlJsonReBean;
            }
        }
        // Unknown numbers are reported only after every line is processed, as the dataObj of an
        // error bean; lines already added stay in the cart.
        if (!unknownSkuNoList.isEmpty()) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "货号不存在", unknownSkuNoList);
        }
        return new HtmlJsonReBean();
    }

    /**
     * 加入购物车：登录买家在 SKU 的商家与渠道（channelCode 给出时为该渠道）下的购物车，没有则新建；
     * 同一 SKU 的商品行累加数量，否则新增选中的商品行；数量默认为 1
     */
    private HtmlJsonReBean addShoppingGoods(HttpServletRequest request, RsSkuReDomain rsSkuReDomain, BigDecimal goodsNum,
            BigDecimal goodsWeight, String shoppingGoodsPm, String channelCode, Map<String, Object> extraParam) {
        // A logged-in session is required; its getUserPcode() value is the buyer code used to find
        // the cart.
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".addShoppingGoods", "userSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "未登录");
        }
        if (null == rsSkuReDomain) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "商品不存在");
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("memberBcode", userSession.getUserPcode());
        param.put("memberCode", rsSkuReDomain.getMemberCode());
        // The cart is keyed by buyer, the SKU's seller (memberCode), channel and tenant; a
        // non-null channelCode argument takes the place of the SKU's channel.
        param.put("channelCode", null == channelCode ? rsSkuReDomain.getChannelCode() : channelCode);
        param.put("tenantCode", getTenantCode(request));
        // extraParam is merged last, so it can override any of the four key fields as well as add
        // conditions. A new cart is also built from this merged map.
        if (null != extraParam) {
            param.putAll(extraParam);
        }
        List<OcShoppingReDomain> ocShoppingReDomainList = ocShoppingService.queryShoppingPage(param).getList();
        String shoppingCode;
        // When no cart matches, one is saved from param copied into OcShoppingDomain. When several
        // carts match, the first one listed is used.
        if (ocShoppingReDomainList.isEmpty()) {
            HtmlJsonReBean htmlJsonReBean = ocShoppingService.saveShopping(copy(param, OcShoppingDomain.class));
            if (!HtmlJsonReBean.SUCCESS.equals(htmlJsonReBean.getErrorCode())) {
                return htmlJsonReBean;
            }
            // dataObj is converted by the JSON round trip, so it must carry a shoppingCode
            // property for the new rows to attach to the cart.
            shoppingCode = copy(htmlJsonReBean.getDataObj(), OcShoppingDomain.class).getShoppingCode();
        } else {
            shoppingCode = ocShoppingReDomainList.get(0).getShoppingCode();
        }
        Map<String, Object> goodsParam = new HashMap<String, Object>();
        goodsParam.put("shoppingCode", shoppingCode);
        goodsParam.put("skuCode", rsSkuReDomain.getSkuCode());
        // The existing row is looked up only by shoppingCode and skuCode.
        List<OcShoppingGoodsReDomain> ocShoppingGoodsReDomainList = ocShoppingService.queryShoppingGoodsPage(goodsParam).getList();
        // The row is built before the branch so both paths share the defaulted quantity: a null
        // goodsNum becomes 1.
        OcShoppingGoodsReDomain ocShoppingGoodsReDomain = makeShoppingGoods(request, rsSkuReDomain, goodsNum);
        if (!ocShoppingGoodsReDomainList.isEmpty()) {
            OcShoppingGoodsReDomain existing = ocShoppingGoodsReDomainList.get(0);
            // Existing quantity (null as 0) plus the new quantity, e.g. 2 in the cart plus a null
            // goodsNum gives 3. goodsWeight replaces the stored weight and memo is sent as null;
            // price and promotion are not sent.
            return updateShoppingGoodsNumCom(request, existing.getShoppingGoodsId(),
                    zeroIfNull(existing.getGoodsNum()).add(ocShoppingGoodsReDomain.getGoodsNum()), goodsWeight, null);
        }
        ocShoppingGoodsReDomain.setShoppingCode(shoppingCode);
        // The channel comes from param and so reflects the argument, the SKU's channel or an
        // extraParam override.
        ocShoppingGoodsReDomain.setChannelCode((String) param.get("channelCode"));
        ocShoppingGoodsReDomain.setGoodsWeight(goodsWeight);
        ocShoppingGoodsReDomain.setPromotionCode(shoppingGoodsPm);
        // New rows start checked (1), so saveContractByOcShoppingCom picks them up without a
        // separate check step.
        ocShoppingGoodsReDomain.setCheckState(1);
        return ocShoppingService.saveShoppingGoods(ocShoppingGoodsReDomain);
    }

    /**
     * SKU 的编码、名称与价格组成的商品行
     */
    private OcShoppingGoodsReDomain makeShoppingGoods(HttpServletRequest request, RsSkuReDomain rsSkuReDomain, BigDecimal goodsNum) {
        // SKU properties with matching names are copied into a new goods row, and then quantity,
        // buyer and tenant are set.
        OcShoppingGoodsReDomain ocShoppingGoodsReDomain = copy(rsSkuReDomain, OcShoppingGoodsReDomain.class);
        ocShoppingGoodsReDomain.setGoodsNum(null == goodsNum ? BigDecimal.ONE : goodsNum);
        ocShoppingGoodsReDomain.setMemberBcode(getMerchantCode(request));
        ocShoppingGoodsReDomain.setTenantCode(getTenantCode(request));
        return ocShoppingGoodsReDomain;
    }

    /**
     * 购物车结算页：买家选中的商品（shoppingGoodsIdStr）按购物车分组
     */
    protected List<OcShoppingReDomain> queryShoppingToContractCom(HttpServletRequest request, String shoppingGoodsIdStr,
            Map<String, Object> extraParam, String contractPmode) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("memberBcode", getMerchantCode(request));
        param.put("tenantCode", getTenantCode(request));
        if (null != extraParam) {
            // extraParam is merged after the buyer and tenant conditions and can add filters.
            param.putAll(extraParam);
        }
        // The ids are matched as strings against the buyer's rows from the query. Ids outside that
        // result are dropped without error, and a null id string throws.
        List<String> shoppingGoodsIdList = Arrays.asList(shoppingGoodsIdStr.split("\\s*,\\s*"));
        List<OcShoppingGoodsReDomain> ocShoppingGoodsReDomainList = new ArrayList<OcShoppingGoodsReDomain>();
        for (OcShoppingGoodsReDomain ocShoppingGoodsReDomain : ocShoppingService.queryShoppingGoodsPage(param).getList()) {
            if (shoppingGoodsIdList.contains(String.valueOf(ocShoppingGoodsReDomain.getShoppingGoodsId()))) {
                ocShoppingGoodsReDomainList.add(ocShoppingGoodsReDomain);
            }
        }
        // The selected rows are grouped by seller and channel, and every group gets the given
        // contractPmode.
        return toContract(ocShoppingGoodsReDomainList, contractPmode);
    }

    protected List<OcShoppingReDomain> queryToContractCom(HttpServletRequest request, Integer skuId, String shoppingGoodsPm,
            BigDecimal goodsNum, BigDecimal goodsWeght, Map<String, Object> extraParam, String contractPmode) {
        // Builds a one-row preview from the SKU with this id, or returns null when none is found.
        return skuToContract(request, rsSkuService.getSku(skuId), goodsNum, contractPmode);
    }

    protected List<OcShoppingReDomain> queryToContractCodeCom(HttpServletRequest request, String skuCode,
            String shoppingGoodsPm, BigDecimal goodsNum, BigDecimal goodsWeght, String shoppingType,
            String contractNbillcode, String pricesetType, Map<String, Object> extraParam, String contractPmode) {
        // The SKU is looked up by skuCode within the request's tenant.
        return skuToContract(request, getRsByCode(skuCode, getTenantCode(request)), goodsNum, contractPmode);
    }

    /**
     * 直接结算页：GoodsBean 列表的 SKU 按商家分组，找不到的 SKU 略过
     */
    protected List<OcShoppingReDomain> queryToContractCodeListCom(HttpServletRequest request, String goodsBeanStr,
            Map<String, Object> extraParam, String contractPmode) {
        List<GoodsBean> goodsBeanList = JsonUtil.buildNormalBinder().getJsonToList(goodsBeanStr, GoodsBean.class);
        if (null == goodsBeanList) {
            logger.error(CODE + ".queryToContractCodeListCom", "goodsBeanStr is error " + goodsBeanStr);
            // Unparseable JSON gives null, while beans whose SKU cannot be found are only skipped.
            // If every SKU is unknown, the result is an empty list.
            return null;
        }
        List<OcShoppingGoodsReDomain> ocShoppingGoodsReDomainList = new ArrayList<OcShoppingGoodsReDomain>();
        for (GoodsBean goodsBean : goodsBeanList) {
            RsSkuReDomain rsSkuReDomain = getRsByBean(goodsBean, getTenantCode(request));
            if (null != rsSkuReDomain) {
                ocShoppingGoodsReDomainList.add(makeShoppingGoods(request, rsSkuReDomain, goodsBean.getGoodsNum()));
            }
        }
        return toContract(ocShoppingGoodsReDomainList, contractPmode);
    }

    private List<OcShoppingReDomain> skuToContract(HttpServletRequest request, RsSkuReDomain rsSkuReDomain,
            BigDecimal goodsNum, String contractPmode) {
        // A missing SKU gives null rather than an empty list.
        if (null == rsSkuReDomain) {
            return null;
        }
        return toContract(Collections.singletonList(makeShoppingGoods(request, rsSkuReDomain, goodsNum)), contractPmode);
    }

    /**
     * 商品行按商家与渠道分组，每组一个带合计的结算购物车
     */
    private static List<OcShoppingReDomain> toContract(List<OcShoppingGoodsReDomain> ocShoppingGoodsReDomainList, String contractPmode) {
        // LinkedHashMap keeps the groups in the order their first row appears. Keys look like
        // "M01-C01", and a null seller or channel appears as "null".
        Map<String, List<OcShoppingGoodsReDomain>> groupMap = new LinkedHashMap<String, List<OcShoppingGoodsReDomain>>();
        for (OcShoppingGoodsReDomain ocShoppingGoodsReDomain : ocShoppingGoodsReDomainList) {
            groupMap.computeIfAbsent(ocShoppingGoodsReDomain.getMemberCode() + "-" + ocShoppingGoodsReDomain.getChannelCode(),
                    key -> new ArrayList<OcShoppingGoodsReDomain>()).add(ocShoppingGoodsReDomain);
        }
        List<OcShoppingReDomain> ocShoppingReDomainList = new ArrayList<OcShoppingReDomain>();
        for (List<OcShoppingGoodsReDomain> group : groupMap.values()) {
            // The group's cart fields come from its first row through copy; the goods and the
            // total are then attached by setShoppingGoods.
            OcShoppingReDomain ocShoppingReDomain = copy(group.get(0), OcShoppingReDomain.class);
            ocShoppingReDomain.setContractPmode(contractPmode);
            ocShoppingReDomainList.add(setShoppingGoods(ocShoppingReDomain, group));
        }
        return ocShoppingReDomainList;
    }

    /**
     * 买家选中的商品（给出 shoppingCode 时为该购物车的）每个购物车下一单，订单商品保存后移出购物车
     */
    protected HtmlJsonReBean saveContractByOcShoppingCom(HttpServletRequest request, OcShoppingDomain ocShoppingDomain,
            String contractTypepro) {
        // ocShoppingDomain is read only for its shoppingCode.
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".saveContractByOcShoppingCom", "userSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "未登录");
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("memberBcode", userSession.getUserPcode());
        param.put("tenantCode", getTenantCode(request));
        // Only checked rows (1) of the buyer in the tenant are ordered. A non-blank shoppingCode
        // narrows them to one cart.
        param.put("checkState", 1);
        if (StringUtils.isNotBlank(ocShoppingDomain.getShoppingCode())) {
            param.put("shoppingCode", ocShoppingDomain.getShoppingCode());
        }
        // Grouping is by seller and channel, not by cart, so rows from different carts with the
        // same seller and channel go into one order. contractPmode is read from the request
        // parameter.
        List<OcShoppingReDomain> ocShoppingReDomainList = toContract(ocShoppingService.queryShoppingGoodsPage(param).getList(),
                request.getParameter("contractPmode"));
        // With no checked rows, nothing is saved and an error bean is returned.
        if (ocShoppingReDomainList.isEmpty()) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "没有选中的商品");
        }
        List<String> contractBillcodeList = new ArrayList<String>();
        for (OcShoppingReDomain ocShoppingReDomain : ocShoppingReDomainList) {
            OcContractDomain ocContractDomain = copy(ocShoppingReDomain, OcContractDomain.class);
            // The bill code is "CT" + the current milliseconds + "-" + the group's shoppingCode,
            // e.g. "CT<millis>-SC9"; the contract goods below are linked to it.
            ocContractDomain.setContractBillcode("CT" + System.currentTimeMillis() + "-" + ocShoppingReDomain.getShoppingCode());
            ocContractDomain.setContractTypepro(contractTypepro);
            // The contract amount is the group total computed in setShoppingGoods.
            ocContractDomain.setContractMoney(ocShoppingReDomain.getShoppingMoney());
            HtmlJsonReBean htmlJsonReBean = ocContractService.saveContract(ocContractDomain);
            // The method returns on the first failure; contracts already saved for earlier groups
            // stay saved, and their cart rows are already removed.
            if (!HtmlJsonReBean.SUCCESS.equals(htmlJsonReBean.getErrorCode())) {
                return htmlJsonReBean;
            }
            List<OcContractGoodsDomain> ocContractGoodsDomainList = new ArrayList<OcContractGoodsDomain>();
            for (OcShoppingGoodsReDomain ocShoppingGoodsReDomain : ocShoppingReDomain.getShoppingGoodsList()) {
                OcContractGoodsDomain ocContractGoodsDomain = copy(ocShoppingGoodsReDomain, OcContractGoodsDomain.class);
                ocContractGoodsDomain.setContractBillcode(ocContractDomain.getContractBillcode());
                // The line price is the row's pricesetNprice, the same price used for the group
                // total.
                ocContractGoodsDomain.setContractGoodsPrice(ocShoppingGoodsReDomain.getPricesetNprice());
                ocContractGoodsDomainList.add(ocContractGoodsDomain);
            }
            // All goods of the contract are saved in one batch, after the contract itself.
            htmlJsonReBean = ocContractService.saveContractGoodsBatch(ocContractGoodsDomainList);
            if (!HtmlJsonReBean.SUCCESS.equals(htmlJsonReBean.getErrorCode())) {
                return htmlJsonReBean;
            }
            // Cart rows are deleted only after both saves succeed, so a failure leaves this
            // group's rows in the cart. Delete results are not checked.
            for (OcShoppingGoodsReDomain ocShoppingGoodsReDomain : ocShoppingReDomain.getShoppingGoodsList()) {
                ocShoppingService.deleteShoppingGoods(String.valueOf(ocShoppingGoodsReDomain.getShoppingGoodsId()));
            }
            contractBillcodeList.add(ocContractDomain.getContractBillcode());
        }
        // On success, dataObj holds the bill codes in group order.
        return new HtmlJsonReBean(contractBillcodeList);
    }

    /**
     * 结算的返利金额按商品行金额（价格 x 数量）比例平摊，保留两位，最后一行取余数
     */
    protected HtmlJsonReBean querySettlementToComReb(HttpServletRequest request, OcContractDomain ocContractDomain) {
        BigDecimal rebMoney = BigDecimal.ZERO;
        for (OcContractSettlDomain ocContractSettlDomain : ocContractDomain.getOcContractSettlList()) {
            // The rebate to spread is the sum of contractSettlGmoney over the settlement entries,
            // with nulls as 0.
            rebMoney = rebMoney.add(zeroIfNull(ocContractSettlDomain.getContractSettlGmoney()));
        }
        List<OcContractGoodsDomain> goodsList = ocContractDomain.getGoodsList();
        BigDecimal goodsMoney = BigDecimal.ZERO;
        for (OcContractGoodsDomain ocContractGoodsDomain : goodsList) {
            goodsMoney = goodsMoney.add(multiply(ocContractGoodsDomain.getContractGoodsPrice(), ocContractGoodsDomain.getGoodsNum()));
        }
        // A zero goods total is rejected before the division; an empty goods list also gives 0 and
        // ends here.
        if (goodsMoney.signum() == 0) {
            logger.error(CODE + ".querySettlementToComReb", "goodsMoney is 0");
            return new HtmlJsonReBean("error", "数据错误");
        }
        // Example: rebate 10 over three lines of 3.00 each (total 9) gives 10x3/9 = 3.33 and 3.33,
        // and the last line gets 10-6.66 = 3.34.
        BigDecimal restMoney = rebMoney;
        for (int i = 0; i < goodsList.size(); i++) {
            OcContractGoodsDomain ocContractGoodsDomain = goodsList.get(i);
            // Every line but the last is rounded HALF_UP to 2 places, and the last takes whatever
            // remains, so the shares add up exactly to rebMoney.
            BigDecimal share = i == goodsList.size() - 1 ? restMoney : rebMoney.multiply(multiply(ocContractGoodsDomain.getContractGoodsPrice(),
                    ocContractGoodsDomain.getGoodsNum())).divide(goodsMoney, 2, RoundingMode.HALF_UP);
            ocContractGoodsDomain.setContractGoodsRebmoney(share);
            restMoney = restMoney.subtract(share);
        }
        // The goods lines are updated in place, and the same contract object is returned as
        // dataObj.
        return new HtmlJsonReBean(ocContractDomain);
    }

    /**
     * a x b，空值按 0
     */
    private static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return zeroIfNull(a).multiply(zeroIfNull(b));
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        // Treats null as zero so a missing price, quantity or amount adds nothing to sums and
        // products.
        return null == value ? BigDecimal.ZERO : value;
    }

    /**
     * 同名属性复制为另一类的对象
     */
    private static <T> T copy(Object source, Class<T> clazz) {
        // Serializes source to JSON and parses the text into clazz, so the result is a new object,
        // not a reference to source.
        return JsonUtil.buildNormalBinder().getJsonToObject(JsonUtil.buildNormalBinder().toJson(source), clazz);
    }
}
