/*
 * Adds id, state and creation time; OcRefundService returns it from getRefund and from both paged
 * queries.
 */
package cn.com.qj.bff.domain.oc;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OcRefundReDomain extends OcRefundDomain {

    private Integer refundId;

    private Integer dataState;

    private Date gmtCreate;
}
