/*
 * Adds creation time and state to CrpUrechargeDomain; CrpUrechargeService returns it from lookups
 * and paged queries.
 */
package cn.com.qj.bff.domain.crp;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrpUrechargeReDomain extends CrpUrechargeDomain {

    private Date gmtCreate;

    private Integer dataState;
}
