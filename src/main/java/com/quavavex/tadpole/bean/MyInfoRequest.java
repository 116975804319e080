/*
 * Holds eight values, each with a getter and setter, in a Serializable object.
 */
package com.quavavex.tadpole.bean;

import java.io.Serializable;

public class MyInfoRequest implements Serializable {

	/**
	 * Numbers use the Integer and Double wrappers, so an unset value is null rather than 0, and
	 * unboxing one into an int or double throws NullPointerException.
	 */
	private Integer orgId;// 所加入的组织ID
	private String name;// 名称
	private String url;// 头像URL
	private Double basic;// 基本审核额度
	private Integer exists; // 交易单数
	private Integer robSingular;// 抢单数量
	/**
	 * A String rather than a number, so it is stored and returned exactly as given.
	 */
	private String positiveRatio;// 好评率
	private Integer billboard;// 交易额度

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Double getBasic() {
		return basic;
	}

	public void setBasic(Double basic) {
		this.basic = basic;
	}

	public Integer getExists() {
		return exists;
	}

	public void setExists(Integer exists) {
		this.exists = exists;
	}

	public Integer getRobSingular() {
		return robSingular;
	}

	public void setRobSingular(Integer robSingular) {
		this.robSingular = robSingular;
	}

	public String getPositiveRatio() {
		return positiveRatio;
	}

	public void setPositiveRatio(String positiveRatio) {
		this.positiveRatio = positiveRatio;
	}

	public Integer getBillboard() {
		return billboard;
	}

	public void setBillboard(Integer billboard) {
		this.billboard = billboard;
	}
}
