/*
 * Reads an address object from JSON through GWObject. When it has the address type, keeps its
 * first name and name, using an empty string for a missing field.
 */
package de.fentaro.smartwatch.gWserver;

import org.json.JSONObject;

public class GWAddress extends GWObject {

	private String firstName;
	private String name;

	public GWAddress(String json) {
		super(json);
	}

	public GWAddress(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public void validate() {
		if (!isObjectOfType(GW_OBJECT_TYPE_ADDRESS)) {

			// On a type mismatch, firstName and name are not assigned.
			isValid = false;
		} else {

			firstName = hasField(GW_KEY_FIRST_NAME) ? getField(GW_KEY_FIRST_NAME)
					: "";

			name = hasField(GW_KEY_NAME) ? getField(GW_KEY_NAME) : "";

		}
	}
	
	/**
	 * Joins the two fields with one space, so a missing field leaves a leading or trailing space.
	 */
	public String getName(){
		return this.firstName +" "+this.name;
	}

}
