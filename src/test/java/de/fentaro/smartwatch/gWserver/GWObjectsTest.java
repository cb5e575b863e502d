/*
 * Checks how the groupware objects are built from server JSON. It covers which fields make an
 * appointment, participant, user, address or resource valid, and what missing optional fields
 * become. It also checks that the list parsers drop invalid entries but give null for null,
 * non-JSON or malformed input.
 */
package de.fentaro.smartwatch.gWserver;

import de.fentaro.smartwatch.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GWObjectsTest extends AppTest {

	/**
	 * The insert user and both times shared by every valid appointment below; the times carry an
	 * explicit offset.
	 */
	private static final String FIELDS = "\"INSERTUSER\":\"jane\",\"START_DT\":\"2026-06-10T10:00:00.000+02:00\","
			+ "\"END_DT\":\"2026-06-10T11:00:00.000+02:00\"";

	private static GWAppointment appointment(String json) throws Exception {
		return new GWAppointment(new JSONObject(json));
	}

	@Test
	public void anAppointmentNeedsItsTypeCreatorAndTimes() throws Exception {
		GWAppointment a = appointment("{\"id\":\"1\",\"objectType\":\"APPOINTMENT\",\"fields\":{" + FIELDS
				+ ",\"WHOLEDAY\":\"TRUE\"},\"participants\":[{\"id\":\"p\",\"fields\":{\"PARTICIPANTGGUID\":\"P\","
				+ "\"DISPLAYNAME\":\"Jane Doe\",\"TYPE\":\"user\"}},{\"id\":\"x\",\"fields\":{}}]}");
		// WHOLEDAY "TRUE" counts as whole day, while "yes" below does not. A missing KEYWORD or
		// notes becomes an empty string, but a missing GGUID stays null. The participant with
		// empty fields is left out.
		assertTrue(a.isValid());
		assertTrue(a.isWholeDay());
		assertEquals("", a.getKeyWord());
		assertEquals("", a.notes);
		assertNull(a.gguid);
		assertEquals(1, a.getParticipants().size());
		// The joined names end with a full stop; the addresses are built from the display names,
		// with dots in place of spaces, and joined by comma and space.
		assertEquals("Jane Doe.", a.getAllParticipantsNames());
		assertEquals("Jane.Doe@company.example, John.Roe@company.example", appointment("{\"id\":\"1\",\"objectType\":\"APPOINTMENT\","
				+ "\"fields\":{" + FIELDS + "},\"participants\":[{\"id\":\"p\",\"fields\":{\"PARTICIPANTGGUID\":\"P\","
				+ "\"DISPLAYNAME\":\"Jane Doe\",\"TYPE\":\"user\"}},{\"id\":\"q\",\"fields\":{\"PARTICIPANTGGUID\":\"Q\","
				+ "\"DISPLAYNAME\":\"John Roe\",\"TYPE\":\"user\"}}]}").getAllParticipantsEMails());
		// participants not loaded yet
		GWAppointment without = appointment("{\"id\":\"1\",\"objectType\":\"APPOINTMENT\",\"fields\":{" + FIELDS + "}}");
		// Without a participants array, both joined texts are empty rather than null.
		assertEquals("", without.getAllParticipantsNames());
		assertEquals("", without.getAllParticipantsEMails());
		assertFalse(appointment("{\"id\":\"1\",\"objectType\":\"APPOINTMENT\",\"fields\":{" + FIELDS
				+ ",\"WHOLEDAY\":\"yes\"}}").isWholeDay());
		// An appointment is invalid with another objectType, without an id, or without its time
		// fields.
		assertFalse(appointment("{\"id\":\"1\",\"objectType\":\"TASK\",\"fields\":{" + FIELDS + "}}").isValid());
		assertFalse(appointment("{\"objectType\":\"APPOINTMENT\",\"fields\":{" + FIELDS + "}}").isValid());
		assertFalse(appointment("{\"id\":\"1\",\"objectType\":\"APPOINTMENT\",\"fields\":{\"INSERTUSER\":\"jane\"}}").isValid());
	}

	@Test
	public void appointmentListsDropInvalidEntriesAndRejectMalformedJson() {
		// Null, an error status text and broken JSON all give null, not an empty list. The entry
		// lacking objectType and fields is dropped from a list that is otherwise valid.
		assertNull(GWAppointment.appointmentsFromJson(null));
		assertNull(GWAppointment.appointmentsFromJson("HTTP response status: 401"));
		assertNull(AppointmentManager.appointmentsFromJson("[{]"));
		assertEquals(1, GWAppointment.appointmentsFromJson("[{\"id\":\"1\",\"objectType\":\"APPOINTMENT\",\"fields\":{"
				+ FIELDS + "}},{\"id\":\"2\",\"fields\":{}}]").size());
		assertEquals(1, AppointmentManager.appointmentsFromJson("[{\"id\":\"1\",\"objectType\":\"APPOINTMENT\",\"fields\":{"
				+ FIELDS + "}},{\"id\":\"2\",\"fields\":{}}]").size());
	}

	@Test
	public void participantsUsersAddressesAndResources() throws Exception {
		GWParticipant room = new GWParticipant(new JSONObject(
				"{\"id\":\"r\",\"fields\":{\"PARTICIPANTGGUID\":\"R\",\"DISPLAYNAME\":\"Raum\",\"TYPE\":\"Resource\"}}"));
		// TYPE matches regardless of letter case. A type it does not know gives unknwon instead of
		// failing, and a missing DESCRIPTION becomes empty.
		assertEquals(GWParticipant.ParticipantType.resource, room.pType);
		assertEquals("", room.description);
		assertEquals(GWParticipant.ParticipantType.unknwon, new GWParticipant(new JSONObject(
				"{\"id\":\"r\",\"fields\":{\"PARTICIPANTGGUID\":\"R\",\"DISPLAYNAME\":\"Raum\",\"TYPE\":\"Gruppe\"}}")).pType);
		// A participant without DISPLAYNAME is invalid.
		assertFalse(new GWParticipant(new JSONObject("{\"id\":\"r\",\"fields\":{\"PARTICIPANTGGUID\":\"R\",\"TYPE\":\"user\"}}")).isValid());
		// The output of toJSON parses back into one valid participant.
		assertEquals(1, GWParticipant.participantsFromJson("[" + room.toJSON() + "]").size());
		assertNull(GWParticipant.participantsFromJson("[{]"));

		// A user needs an OID, and the list parse below drops the entry that has only an OID. Text
		// that is not JSON gives an invalid user instead of an exception.
		assertTrue(new GWUser("{\"id\":\"u\",\"fields\":{\"OID\":\"1\",\"DISPLAYNAME\":\"Jane\"}}").isValid());
		assertFalse(new GWUser("{\"id\":\"u\",\"fields\":{\"DISPLAYNAME\":\"Jane\"}}").isValid());
		assertFalse(new GWUser("not json").isValid());
		assertEquals(1, GWParticipant.usersFromJson("[{\"id\":\"u\",\"fields\":{\"OID\":\"1\",\"DISPLAYNAME\":\"J\"}},"
				+ "{\"id\":\"v\",\"fields\":{\"OID\":\"2\"}}]").size());

		GWAddress address = new GWAddress("{\"id\":\"a\",\"objectType\":\"ADDRESS\",\"fields\":{\"NAME\":\"Doe\"}}");
		assertTrue(address.isValid());
		// With only NAME set, the name comes back with a leading space.
		assertEquals(" Doe", address.getName());
		assertFalse(new GWAddress("{\"id\":\"a\",\"objectType\":\"APPOINTMENT\",\"fields\":{\"NAME\":\"Doe\"}}").isValid());

		assertEquals("Raum Elbe", new GWResource("{\"id\":\"r\",\"fields\":{\"DISPLAYNAME\":\"Raum Elbe\"}}").displayName);
		assertFalse(new GWResource("{\"id\":\"r\",\"fields\":{}}").isValid());
	}
}
