/*
 * Lombok bean returned by the send-goods queries in RefundClsCommon; it has the same fields as
 * CoCorderGoodsDomain.
 */
package cn.com.qj.bff.domain.sg;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SgSendgoodsGoodsDomain {

    private String goodsNo;

    private String goodsName;

    private String memberBcode;

    private String tenantCode;

    private BigDecimal contractGoodsPrice;

    private String contractGoodsGtype;

    private Integer dataState;

    private Date gmtCreate;
}
