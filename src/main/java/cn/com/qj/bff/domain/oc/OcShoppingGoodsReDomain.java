/*
 * Adds the creation time to a shopping line.
 */
package cn.com.qj.bff.domain.oc;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcShoppingGoodsReDomain extends OcShoppingGoodsDomain {

    private Date gmtCreate;
}
