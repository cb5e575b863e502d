/*
 * Builds a user from a JSON record's fields: validate rejects records lacking DISPLAYNAME or OID,
 * then copies the address GGUID and e-mail only when present, leaving them null otherwise.
 */
package de.fentaro.smartwatch.gWserver;

import org.json.JSONObject;

public class GWUser extends GWObject {

	private static final String GW_KEY_OID = "OID";
	private static final String GW_KEY_ADDRESS_GGUID = "GGUIDOFADDRESSRECORD";
	private static final String GW_KEY_EMAIL_ADDRESS = "EMAILADDRESS";
	
	public String oid;
	public String addressGGUID;
	public String displayName;
	public String emailAddress;
	
	public GWUser(String jsonString) {
		super(jsonString);		
	}
	public GWUser(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	@Override
	public void validate() {
		if (!hasField(GW_KEY_DISPLAY_NAME) || !hasField(GW_KEY_OID)) {
			isValid = false;
			return;
		} else {
			oid = getField(GW_KEY_OID);
			displayName = (hasField(GW_KEY_DISPLAY_NAME)) ? getField(GW_KEY_DISPLAY_NAME) : getField(GW_KEY_OWNERNAME);
			if (hasField(GW_KEY_ADDRESS_GGUID)) {
				addressGGUID = getField(GW_KEY_ADDRESS_GGUID);
			}
			if (hasField(GW_KEY_EMAIL_ADDRESS)) {
				emailAddress = getField(GW_KEY_EMAIL_ADDRESS);
			}
		}
	}

}
