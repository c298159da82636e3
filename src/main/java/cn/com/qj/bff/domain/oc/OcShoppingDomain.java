/*
 * Lombok bean for a shopping record keyed by id and code; OcShoppingReDomain adds its goods lines
 * and total.
 */
package cn.com.qj.bff.domain.oc;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcShoppingDomain {

    private Integer shoppingId;

    private String shoppingCode;

    private String memberBcode;

    private String memberCode;

    private String channelCode;

    private String tenantCode;

    private Integer dataState;
}
