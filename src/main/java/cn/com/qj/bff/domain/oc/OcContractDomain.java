/*
 * Lombok bean that OcContractService.saveContract sends as one parameter, nesting its goods lines
 * as OcContractGoodsDomain and its settlement lines as OcContractSettlDomain, so both lists travel
 * with the order.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcContractDomain {

    private String contractBillcode;

    private String memberBcode;

    private String memberCode;

    private String channelCode;

    private String contractTypepro;

    private String contractPmode;

    private BigDecimal contractMoney;

    private String tenantCode;

    private List<OcContractGoodsDomain> goodsList;

    private List<OcContractSettlDomain> ocContractSettlList;
}
