/*
 * Single-constant enum whose getCode returns the constructor string, "USER" for USER.
 */
package cn.com.qj.bff.domain.oc;

/**
 * 退款服务的发起方
 */
public enum RefundType {

    USER("USER");

    private final String code;

    RefundType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
