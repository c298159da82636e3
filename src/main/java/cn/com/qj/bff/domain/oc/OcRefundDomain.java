/*
 * Lombok bean bound from the client's JSON in RefundClsCommon.saveRefund, which then sets
 * memberBcode, refundType and tenantCode before OcRefundService sends it.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcRefundDomain {

    private String refundCode;

    private String contractBillcode;

    private String goodsNo;

    private String goodsName;

    private BigDecimal refundGoodsNum;

    private BigDecimal refundMoney;

    private String refundType;

    private String refundEx;

    private String memberBcode;

    private String memberCode;

    private String tenantCode;
}
