/*
 * Lombok bean for one line of a shopping record, carrying the same shoppingCode field as
 * OcShoppingDomain along with SKU and goods identifiers, pricesetNprice, quantity and weight.
 * Amounts are BigDecimal, while checkState and dataState are Integers; OcShoppingGoodsReDomain
 * adds its creation time.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcShoppingGoodsDomain {

    private Integer shoppingGoodsId;

    private String shoppingCode;

    private Integer skuId;

    private String skuCode;

    private String skuNo;

    private String goodsCode;

    private String goodsNo;

    private String goodsName;

    private String skuName;

    private BigDecimal pricesetNprice;

    private BigDecimal goodsNum;

    private BigDecimal goodsWeight;

    private String memo;

    private String promotionCode;

    private Integer checkState;

    private String memberBcode;

    private String memberCode;

    private String channelCode;

    private String tenantCode;

    private Integer dataState;
}
