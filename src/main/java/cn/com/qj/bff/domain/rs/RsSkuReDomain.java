package cn.com.qj.bff.domain.rs;

import cn.com.qj.bff.domain.oc.RsSkuDomain;

/**
 * SKU
 */
public class RsSkuReDomain extends RsSkuDomain {
}
