/*
 * Lombok bean that CrpUrechargeService.updateCrpUrecharge sends as one parameter;
 * CrpUrechargeReDomain extends it with creation time and state. Money fields are BigDecimal, so
 * amounts keep exact decimal values.
 */
package cn.com.qj.bff.domain.crp;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrpUrechargeDomain {

    private Integer rechargeId;

    private String userinfoCode;

    private String userInfoEmail;

    private String userInfoCompname;

    private String rechargeType;

    private String rechargeMode;

    private BigDecimal rechargeAllmoney;

    private BigDecimal rechargeSmoney;

    private BigDecimal rechargeUmoney;

    private BigDecimal rechargeBmoney;

    private BigDecimal rechargeAmoney;

    private String rechargeAperiod;

    private String rechargeName6;

    private String tenantCode;
}
