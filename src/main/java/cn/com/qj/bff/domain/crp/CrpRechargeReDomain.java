/*
 * Lombok bean of three BigDecimal amounts, the row type of CrpRechargeService's paged query.
 */
package cn.com.qj.bff.domain.crp;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrpRechargeReDomain {

    private BigDecimal rechargeMoney;

    private BigDecimal rechargeUmoney;

    private BigDecimal rechargeBmoney;
}
