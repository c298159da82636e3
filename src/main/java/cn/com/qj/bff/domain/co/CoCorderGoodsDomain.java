/*
 * Lombok bean that CoCorderService uses as the row type when rebinding a paged order-goods query;
 * it has the same fields as SgSendgoodsGoodsDomain.
 */
package cn.com.qj.bff.domain.co;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CoCorderGoodsDomain {

    private String goodsNo;

    private String goodsName;

    private String memberBcode;

    private String tenantCode;

    private BigDecimal contractGoodsPrice;

    private String contractGoodsGtype;

    private Integer dataState;

    private Date gmtCreate;
}
