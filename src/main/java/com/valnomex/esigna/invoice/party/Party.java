/*
 * Describes one invoice party by name, address, contact and company, with a role that defaults to
 * "emisor".
 */
package com.valnomex.esigna.invoice.party;

import com.valnomex.esigna.admin.data.AdminRecord;
import com.valnomex.esigna.mail.QueryUtils;

public final class Party {

	public String name;
	public QueryUtils address;
	public QueryUtils contact;
	public AdminRecord company;
	private String role = "";

	public Party() {
		role = "emisor";
	}

	public Party(String role) {
		// The role is stored as given, null included.
		this.role = role;
	}

	public final String getRole() {
		return role;
	}

}
