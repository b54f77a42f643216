/*
 * A recursive row: subList holds children of the same type, so nesting of any depth decodes into
 * one tree. subList is null when absent.
 */
package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 保单信息的一行：名称、值，以及可选的子项
 */
public class InsuranceBaseInfoEntity implements Serializable {
	private String showKey;
	private String showValue;
	private List<InsuranceBaseInfoEntity> subList;

	public String getShowKey() {
		return showKey;
	}

	public String getShowValue() {
		return showValue;
	}

	public List<InsuranceBaseInfoEntity> getSubList() {
		return subList;
	}
}
