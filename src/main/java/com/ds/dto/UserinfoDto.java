/*
 * Holds a user's real name, mail and telephone as strings, plus a sex code. This class has a
 * setter for sex but no getter.
 */
package com.ds.dto;

public class UserinfoDto {

	private String realname;
	private String mail;
	private String tel;
	private int sex;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
