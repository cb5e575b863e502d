package de.fentaro.smartwatch.gWserver;

import org.json.JSONObject;

public class GWResource extends GWObject {
	
	
	// class members
	public String displayName;
	
	
	// Needed constructors
	public GWResource(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public GWResource(String jsonString) {
		super(jsonString);
	}

	@Override
	public void validate() {
		// if the needed fields are not there, it is not a valid resource object
		if (!hasField(GW_KEY_DISPLAY_NAME))
		{
			// Without DISPLAYNAME the resource is invalid; otherwise the name is taken as is.
			isValid = false;
		}
		else
		{
			displayName = getField(GW_KEY_DISPLAY_NAME);
		}
	}
	
}
