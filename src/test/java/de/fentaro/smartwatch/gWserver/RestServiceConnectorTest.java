package de.fentaro.smartwatch.gWserver;

import de.fentaro.smartwatch.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RestServiceConnectorTest extends AppTest {

	@Test
	public void requestsNeedAUserAndAServerAndReportOtherStatuses() {
		assertNull(RestServiceConnector.makeGetRequest("", "secret", host.server.url(), "user/self"));
		assertNull(RestServiceConnector.makeGetRequest("jane", "secret", "", "user/self"));
		assertNull(RestServiceConnector.makeDelRequest("", "secret", host.server.url(), "type/appointment/X"));
		// A wrong password or an unknown appointment gives the status as text rather than null.
		assertEquals("HTTP response status: 401", RestServiceConnector.makeGetRequest("jane", "falsch", host.server.url(), "user/self"));
		assertEquals("HTTP response status: 404", RestServiceConnector.makeDelRequest("jane", "secret", host.server.url(), "type/appointment/X"));
		assertTrue(RestServiceConnector.makeGetRequest("jane", "secret", host.server.url(), "user/self").contains("\"OID\":\"1001\""));
	}

	@Test
	public void pathsOfTheCalls() throws Exception {
		RestServiceConnector.getAllAppointmentsAndParticipants("jane", "secret", host.server.url(), "1002",
				"2026-06-10T10:00:00", "2026-06-11T10:00:00");
		RestServiceConnector.deleteParticipantFromAppointment("jane", "secret", host.server.url(), "A1", "P1");
		// settle runs due main-looper work and waits for background tasks; only then are the
		// server log and the stored participants complete.
		host.settle();
		assertTrue(host.out.contains("server: GET type/appointment/full 200 (3)"));
		assertTrue(host.out.contains("server: GET type/appointment/A0000000000000000000000000000005/participant/full 200 (2)"));
		assertTrue(host.out.contains("server: DELETE type/appointment/A1/participant/P1 404"));
		assertEquals(2, AppointmentManager.getParticipantsByAppointmentID("A0000000000000000000000000000005").size());
	}
}
