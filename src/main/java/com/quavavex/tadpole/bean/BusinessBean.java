package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * Response with status, businessCode and a list of BusinessListBean entries under result.
 */
public class BusinessBean {

	private int status;
	private int businessCode;
	private List<BusinessListBean> result;

	public int getStatus() {
		return status;
	}

	public int getBusinessCode() {
		return businessCode;
	}

	public List<BusinessListBean> getResult() {
		return result;
	}
}
