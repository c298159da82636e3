/*
 * Adds id, state and creation time to a contract line; it is the row type of
 * queryContractGoodsPage.
 */
package cn.com.qj.bff.domain.oc;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcContractGoodsReDomain extends OcContractGoodsDomain {

    private Integer contractGoodsId;

    private Integer dataState;

    private Date gmtCreate;
}
