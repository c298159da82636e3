package cn.com.qj.bff.domain.order;

import cn.com.qj.bff.domain.oc.GoodsBean;

/**
 * 导入清单中的一个商品，json 同 GoodsBean
 */
public class GoodsBeanDomain extends GoodsBean {
}
