// Stand-in for the social sign-in library (com.telnovel.asn.lib.SocialPerson): a signed-in person.
package com.telnovel.asn.lib;

public class SocialPerson implements java.io.Serializable {
	public String id;
}
