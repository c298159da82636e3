/*
 * Lombok bean for one imported goods line; operationsTime is held as a String, not a Date.
 */
package cn.com.qj.bff.domain.order;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AppImportGoodsListDomian {

    private String goodsNo;

    private BigDecimal goodsNum;

    private String operationsTime;
}
