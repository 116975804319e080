package com.quavavex.tadpole.bean;

/**
 * User record under LoginBean: id, phone, password, plainCode, kfTell, useType, loginIn, hendUrl,
 * name, gender and integralAccount. All are exposed through getters only, with no setters.
 */
public class LoginResult {

	private int id;
	private String phone;
	private String password;
	private String plainCode;
	private String kfTell;
	private int useType;
	private int loginIn;
	private String hendUrl;
	private String name;
	private String gender;
	private int integralAccount;

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}

	public String getPlainCode() {
		return plainCode;
	}

	public String getKfTell() {
		return kfTell;
	}

	public int getUseType() {
		return useType;
	}

	public int getLoginIn() {
		return loginIn;
	}

	public String getHendUrl() {
		return hendUrl;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public int getIntegralAccount() {
		return integralAccount;
	}
}
