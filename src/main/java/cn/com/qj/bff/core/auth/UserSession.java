/*
 * Lombok bean for the logged-in user, kept under SESSION_KEY and Serializable with a fixed
 * serialVersionUID; saveRefund copies its userPcode into the refund's memberBcode.
 */
package cn.com.qj.bff.core.auth;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录用户，存放在 HTTP session 的 SESSION_KEY 下
 */
@Getter
@Setter
public class UserSession implements Serializable {

    public static final String SESSION_KEY = "userSession";

    private static final long serialVersionUID = 1L;

    private String userCode;

    private String userPcode;

    private String tenantCode;

    private String channelCode;

    private String memberCcode;
}
