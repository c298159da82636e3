/*
 * Lombok bean that CpRechargeService binds each paged recharge row to.
 */
package cn.com.qj.bff.domain.cp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CpRechargeReDomain {

    private String fchannelCode;
}
