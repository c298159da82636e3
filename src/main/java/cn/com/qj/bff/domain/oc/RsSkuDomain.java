/*
 * Lombok bean for one SKU: SKU and goods identifiers, names, pricesetNprice as BigDecimal,
 * goodsType, and member, channel and tenant codes.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RsSkuDomain {

    private Integer skuId;

    private String skuCode;

    private String skuNo;

    private String goodsCode;

    private String goodsNo;

    private String goodsName;

    private String skuName;

    private BigDecimal pricesetNprice;

    private String goodsType;

    private String memberCode;

    private String memberCcode;

    private String channelCode;

    private String tenantCode;
}
