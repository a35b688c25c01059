/*
 * Holds three private text fields; within this package, the simple name Exception refers to this
 * class.
 */
package com.fenlazo.humblecows.pojo;

public class Exception {

    private String exceptionId;
    private String deduction;
    private String createTime;
}
