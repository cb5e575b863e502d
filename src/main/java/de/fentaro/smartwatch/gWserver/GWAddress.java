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
		if (!isObjectOfType("ADDRESS")) {

			isValid = false;
		} else {

			// Absent fields become "", so a name with no first name starts with a space.
			firstName = hasField("CHRISTIANNAME") ? getField("CHRISTIANNAME")
					: "";

			name = hasField("NAME") ? getField("NAME") : "";

		}
	}
	
	public String getName(){
		return this.firstName +" "+this.name;
	}

}
