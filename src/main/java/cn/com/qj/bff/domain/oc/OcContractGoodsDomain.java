/*
 * Lombok bean for one order line, sent in bulk by saveContractGoodsBatch and extended by
 * OcContractGoodsReDomain for queries; price and quantity are BigDecimal.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcContractGoodsDomain {

    private String contractBillcode;

    private String skuCode;

    private String skuNo;

    private String goodsCode;

    private String goodsNo;

    private String goodsName;

    private BigDecimal contractGoodsPrice;

    private BigDecimal goodsNum;

    private String memberBcode;

    private String memberCode;

    private String channelCode;

    private String tenantCode;

    /** 平摊到本行的返利金额 */
    private BigDecimal contractGoodsRebmoney;
}
