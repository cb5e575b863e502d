package de.fentaro.smartwatch.gWserver;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for server objects. Subclasses only implement validate(), which runs during construction.
 */
public abstract class GWObject {

	public static final String LOG_TAG = "CASwatch";
	
	// Key names used in the server's JSON format
	public static final String GW_KEY_OBJECT_TYPE 		= "objectType";
	public static final String GW_KEY_ID 				= "id";
	public static final String GW_KEY_FIELDS 			= "fields";
	
	public static final String GW_KEY_GGUID				= "GGUID";
	
	
	public static final String GW_KEY_START_DATE		= "START_DT";
	public static final String GW_KEY_END_DATE			= "END_DT";
	public static final String GW_KEY_WHOLE_DAY			= "WHOLEDAY";
	public static final String GW_KEY_INSERTUSER		= "INSERTUSER";
	public static final String GW_KEY_KEY_WORD			= "KEYWORD";
	public static final String GW_KEY_LOCATION			= "GISDESCRIPTION";
	public static final String GW_KEY_NOTES2			= "NOTES2";
	
	public static final String GW_KEY_PARTICIPANTS 		= "participants";
	public static final String GW_KEY_PARTICIPANT_GGUID = "PARTICIPANTGGUID";
	
	
	// Special object type values
	public static final String GW_OBJECT_TYPE_APPOINTMENT= "APPOINTMENT";
	public static final String GW_OBJECT_TYPE_ADDRESS 	= "ADDRESS";
	public static final String GW_OBJECT_TYPE_TASK 		= "TASK";
	
	// Some variables for holding the json data
	public String id; // id
	public String objectType; // type of object
	public JSONObject fields; // fields part of the JSON object
	
	// validity indicator variable
	protected boolean isValid = false;
	
	// JSON-Object
	public JSONObject jsonObject;
	
	// Constructors
	
	public GWObject() {
	}
	
	/**
	 * Creating appropriate object for json string parameter
	 * @param jsonString String containing the json string
	 */
	public GWObject(String jsonString) {
		try {
			// On malformed JSON, jsonObject stays null and the object is invalid.
			jsonObject = new JSONObject(jsonString);
			validateJsonObject();
		} catch (JSONException e) {
			Log.d(LOG_TAG, "Error creating JsonObject from JSON string: " + jsonString);
			isValid = false;
		}
	}
	
	/**
	 * Creating appropriate object for json object parameter
	 * @param jsonObject JSONObject to use for creating the object
	 */
	public GWObject(JSONObject jsonObject) {
		try {
			this.jsonObject = jsonObject;
			validateJsonObject();
		} catch (JSONException e) {
			Log.d(LOG_TAG, "Error retrieving data from JSON object.");
			isValid = false;
		}
	}
	
	/**
	 * Validating JSON object, catching the common fields and ensuring there is fields
	 * @throws JSONException
	 */
	public void validateJsonObject() throws JSONException
	{
		// Without both id and fields, isValid stays false and validate() is never called.
		if (jsonObject.has(GW_KEY_ID) && jsonObject.has(GW_KEY_FIELDS))
		{
			fields = jsonObject.getJSONObject(GW_KEY_FIELDS);
			id = jsonObject.getString(GW_KEY_ID);
			if (jsonObject.has(GW_KEY_OBJECT_TYPE))
			{
				objectType = jsonObject.getString(GW_KEY_OBJECT_TYPE);
			}
			else
			{
				objectType = null;
			}
			// Set before validate() so a subclass only has to clear it to reject the object.
			isValid = true;
			validate();
		}
	}
	
	/**
	 * Implement this method to provide the code needed to validate the sub type
	 * i.e. check if the needed fields are there...
	 */
	abstract public void validate ();
	
	
	public boolean isValid ()
	{
		return this.isValid;
	}
	
	// General object accessors
	public boolean hasField(String key) {
		// Requires fields to be non-null, which holds only after validateJsonObject found the
		// "fields" key.
		return fields.has(key);
	}
	
	public String getField(String key) {
		// Returns null when the key is missing instead of throwing.
		String value = null;
		try {
			value = fields.getString(key);
		} catch (JSONException e) {
			Log.d(LOG_TAG, "No field found with key: " + key);
		}
		return value;
	}
	
	public boolean isObjectOfType (String type)
	{
		// A missing objectType never matches any type.
		return (objectType != null && objectType.equals(type)) ? true : false;
	}
	
	// Common field accessors

	public static final String GW_KEY_DESCRIPTION ="DESCRIPTION";
	
	
	public String getDescription ()
	{
		return (fields != null && hasField(GW_KEY_DESCRIPTION)) ? getField(GW_KEY_DESCRIPTION) : "";
	}
	
	// User keys
	public static final String GW_KEY_NAME 			= "NAME";
	public static final String GW_KEY_OWNERNAME 		= "OWNERNAME";
	public static final String GW_KEY_DISPLAY_NAME 	= "DISPLAYNAME";
	public static final String GW_KEY_DISPLAY_MAIL 	= "EMAILADDRESS";
	public static final String GW_KEY_FIRST_NAME 	= "CHRISTIANNAME";
	public static final String GW_KEY_TYPE 			= "TYPE";
	
	
	public static final String GW_KEY_DOSSIER_ADDRESSES = "dossier_addresses";
	
}
