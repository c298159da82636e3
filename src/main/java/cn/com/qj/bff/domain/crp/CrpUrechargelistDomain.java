/*
 * Lombok bean that CrpUrechargelistService.saveCrpUrechargelistBatch sends as a list under one
 * parameter. Amounts are BigDecimal and rechargeEnd is the only Date; the remaining fields are
 * plain strings.
 */
package cn.com.qj.bff.domain.crp;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrpUrechargelistDomain {

    private String urechargelistCode;

    private String userinfoCode;

    private String rechargeType;

    private String rechargeMode;

    private String rechargeOpno;

    private String rechargeOpcode;

    private String rechargeRemark;

    private BigDecimal rechargeAllmoney;

    private BigDecimal rechargeSmoney;

    private String rechargeUrl;

    private String rechargeUrl1;

    private String rechargeUrl3;

    private String rechargeUrl4;

    private String rechargeName5;

    private String rechargeName7;

    private String rechargeName9;

    private String rechargeName10;

    private String bankcodeName;

    private Date rechargeEnd;

    private String businessOrderno;

    private BigDecimal orderAmount;

    private String orderDc;

    private BigDecimal faccountBfamount;

    private String tenantCode;
}
