/*
 * Extends OcShoppingDomain with its goods lines, a BigDecimal shoppingMoney and the contractPmode
 * string.
 */
package cn.com.qj.bff.domain.oc;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcShoppingReDomain extends OcShoppingDomain {

    private List<OcShoppingGoodsReDomain> shoppingGoodsList;

    private BigDecimal shoppingMoney;

    private String contractPmode;
}
