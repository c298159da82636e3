/*
 * Result envelope whose constructors all delegate to the three-argument one: no argument or an
 * Object gives SUCCESS, and a single String gives ERRORCODE. Overloading picks the String form for
 * any String-typed argument, so new HtmlJsonReBean("ok") is an error, while a String passed as
 * Object is data.
 */
package cn.com.qj.bff.core.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 前台接口的返回：errorCode 为 success 时成功，否则失败并带 msg
 */
@Getter
@Setter
public class HtmlJsonReBean {

    public static final String ERRORCODE = "-1";

    public static final String SUCCESS = "success";

    private String errorCode;

    private String msg;

    private Object dataObj;

    public HtmlJsonReBean() {
        this(SUCCESS, null, null);
    }

    public HtmlJsonReBean(Object dataObj) {
        this(SUCCESS, null, dataObj);
    }

    public HtmlJsonReBean(String msg) {
        this(ERRORCODE, msg, null);
    }

    public HtmlJsonReBean(String errorCode, String msg) {
        this(errorCode, msg, null);
    }

    public HtmlJsonReBean(String errorCode, String msg, Object dataObj) {
        this.errorCode = errorCode;
        this.msg = msg;
        this.dataObj = dataObj;
    }
}
