/*
 * Pairs a block id with its impression count, kept as text.
 */
package com.nordezo.bean;

public class ShowLimitBean {
    public String blockId;
    public String impression;
}
