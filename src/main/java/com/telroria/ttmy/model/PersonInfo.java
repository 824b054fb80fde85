package com.telroria.ttmy.model;

/**
 * Plain holder for the one row of the PersonInfo table; it has no logic of its own. Fields stay
 * null until set.
 */
public class PersonInfo {
	public String uid;
	public String uname;
	public String mobile;
	public String headerPic;
	public String city;
	public String birthday;
	public String nick;
}
