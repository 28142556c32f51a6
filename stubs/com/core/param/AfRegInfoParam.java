// Stand-in for the maker's native core library (com.core): registration request.
package com.core.param;

public class AfRegInfoParam implements java.io.Serializable {
	public String cc;
	public String imei;
	public String imsi;
	public byte sex;
	public String birth;
	public String name;
	public String password;
	public String user_ip;
	public String voip;
	public String country;
	public String region;
	public String city;
	public String phone_or_email;
	public String smscode;
}
