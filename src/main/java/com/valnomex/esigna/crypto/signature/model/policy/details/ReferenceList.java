/*
 * Public, mutable list of content references.
 */
package com.valnomex.esigna.crypto.signature.model.policy.details;

import com.valnomex.esigna.crypto.signature.model.content.ContentReference;

import java.util.ArrayList;
import java.util.List;

public final class ReferenceList {
	public List<ContentReference> items;
	
	public ReferenceList() {
		// Starts empty, not null, so items.add works immediately.
		items = new ArrayList<ContentReference>();
	}
}
