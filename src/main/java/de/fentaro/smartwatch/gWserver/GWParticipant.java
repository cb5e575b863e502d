/*
 * Reads participant records from server JSON and writes them back. The constructor runs the base
 * check and then validate, which requires the participation GGUID, display name and type,
 * lowercases the type and maps it to ParticipantType. participantsFromJson keeps valid entries in
 * the static participants list, which getParticipants returns until the next parse replaces it,
 * and toJSON rebuilds the id and fields object from the parsed values.
 */
package de.fentaro.smartwatch.gWserver;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GWParticipant extends GWObject {

	
	public String gguid; // guid of the participation record
	public String displayName; // its display name
	public String type; // type of the participant (can be resource, user, unknown)
	public String description;
	
	/**
	 * Shared across all callers; each participantsFromJson call replaces it with a new list, and
	 * after a parse error it keeps the entries added before the failure although the method
	 * returns null.
	 */
	public static ArrayList<GWParticipant> participants;
	
	public ParticipantType pType;
	
	public enum ParticipantType
	{
		user, resource, unknwon
	}
	
	private static final String TYPE_USER = "user";
	private static final String TYPE_RESOURCE = "resource";
	
	// Needed constructors
	public GWParticipant(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Returns null on malformed JSON, otherwise only the GWUser entries that carry both an OID and
	 * a display name.
	 */
	public static ArrayList<GWUser> usersFromJson(String jsonStr) {
		ArrayList<GWUser> a_list = null;
		
		a_list = new ArrayList<GWUser>();
		try {
			JSONArray users_json = new JSONArray(jsonStr);
			
			for (int i=0; i < users_json.length(); i++)
			{
				GWUser user = new GWUser(users_json.getJSONObject(i));
				if (user.isValid())
				{
					a_list.add(user);
				}
			}
			
		} catch (JSONException e) {
			a_list = null;
		}
		return a_list;

	}
	
	public static ArrayList<GWParticipant> getParticipants()
	{
		return participants;		
	}
	
	public static ArrayList<GWParticipant> participantsFromJson(String jsonStr) {
		
		participants = new ArrayList<GWParticipant>();
		try {
			
			JSONArray json_array = new JSONArray(jsonStr);
			
			for (int i = 0; i < json_array.length(); i++) {
				GWParticipant participant = new GWParticipant(json_array.getJSONObject(i));
				if (participant.isValid())
				{
					participants.add(participant);
				}
			}
			
		} catch (JSONException e) {
			Log.d(LOG_TAG, "error in participantsFromJson:" + e.toString());
			return null;
		}
		Log.d(LOG_TAG, "participants arraylist generated with size: "+participants.size());
		return participants;
	}
	
	public JSONObject toJSON()
	{
		JSONObject jObj = null;
		
		try {
			
			jObj = new JSONObject();
			
			JSONObject fieldObj = new JSONObject();
			
			// fieldObj is attached before it is filled; the later puts still appear in jObj
			// because it holds that same object, and a null value such as a missing id removes the
			// key instead of storing it.
			jObj.put(GW_KEY_FIELDS, fieldObj);
			jObj.put(GW_KEY_ID, id);
			
			fieldObj.put(GW_KEY_PARTICIPANT_GGUID, gguid);
			fieldObj.put(GW_KEY_DISPLAY_NAME, displayName);

			fieldObj.put(GW_KEY_TYPE, type);
			
			fieldObj.put(GW_KEY_DESCRIPTION, description);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return jObj;
	}

	@Override
	public void validate() {
		
		// if the needed fields are not there, it is not a valid participant object
		if (!hasField(GW_KEY_PARTICIPANT_GGUID) || !hasField(GW_KEY_DISPLAY_NAME) || !hasField(GW_KEY_TYPE) )
		{
			isValid = false;
			return;
		}
		
		gguid = getField(GW_KEY_PARTICIPANT_GGUID);
		displayName = getField(GW_KEY_DISPLAY_NAME);
		// Lowercasing makes the type match ignore case: "User" maps to user, "RESOURCE" to
		// resource, and anything else to unknwon.
		type = getField(GW_KEY_TYPE).toLowerCase();
		
		if (hasField(GW_KEY_DESCRIPTION))
		{
			description = getField(GW_KEY_DESCRIPTION);
		}
		else
		{
			description = "";
		}
		
		pType = ParticipantType.unknwon;
		if (type.equals(TYPE_USER))
		{
			pType = ParticipantType.user;
		}else if(type.equals(TYPE_RESOURCE))
		{
			pType = ParticipantType.resource;
		}
		
	}

	@Override
	public String toString()
	{
		return displayName + " " + type;
	}
	
}
