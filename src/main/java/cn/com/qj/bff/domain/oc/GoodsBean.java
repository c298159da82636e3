/*
 * Lombok bean naming a SKU by id, code and number, with quantity and weight as BigDecimal;
 * checkGoodsNum and goodsDay are kept as strings.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsBean {

    private Integer skuId;

    private String skuCode;

    private String skuNo;

    private BigDecimal goodsNum;

    private BigDecimal goodsWeight;

    private String channelCode;

    private String checkGoodsNum;

    private String goodsDay;

    private String shoppingType;
}
