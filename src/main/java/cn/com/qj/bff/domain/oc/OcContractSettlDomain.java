/*
 * Holds one settlement amount; OcContractDomain carries a list of these.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcContractSettlDomain {

    private BigDecimal contractSettlGmoney;
}
