/*
 * Checks how DateHelper formats a split time, how it tests for the same day and for a date within
 * an interval, and how it counts the whole minutes of an interval.
 */
package de.fentaro.smartwatch.helper;

import de.fentaro.smartwatch.AppTest;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateHelperTest extends AppTest {

	@Test
	public void getTimeTakesTheLargestUnitThatIsSet() {
		// The array holds days, hours, minutes and seconds. Only the largest non-zero unit is
		// shown, with its label, and only hours carry the minutes, zero-padded, as the second
		// element. All zero gives 0 seconds.
		assertArrayEquals(new String[] { "2", "", "TAGE" }, DateHelper.getTime(new long[] { 2, 3, 4, 5 }));
		assertArrayEquals(new String[] { "2", "05", "STD" }, DateHelper.getTime(new long[] { 0, 2, 5, 30 }));
		assertArrayEquals(new String[] { "7", "", "MIN" }, DateHelper.getTime(new long[] { 0, 0, 7, 1 }));
		assertArrayEquals(new String[] { "9", "", "SEK" }, DateHelper.getTime(new long[] { 0, 0, 0, 9 }));
		assertArrayEquals(new String[] { "0", "", "SEK" }, DateHelper.getTime(new long[] { 0, 0, 0, 0 }));
		assertEquals("07", DateHelper.leadingZero(7));
		assertEquals("12", DateHelper.leadingZero(12));
	}

	@Test
	public void daysAndIntervals() {
		DateTime morning = NOW.withTimeAtStartOfDay().plusMinutes(1);
		assertTrue(DateHelper.isDateTimeOnSameDay(morning, NOW.withTime(23, 59, 0, 0)));
		assertFalse(DateHelper.isDateTimeOnSameDay(morning, morning.minusMinutes(2)));
		assertFalse(DateHelper.isDateTimeOnSameDay(morning, morning.plusYears(1)));
		assertTrue(DateHelper.isDateOnlyInInterval(NOW, NOW.minusYears(1), NOW));
		assertFalse(DateHelper.isDateOnlyInInterval(NOW, NOW.plusDays(1), NOW.plusYears(1)));
		// 26 hours gives 26 × 60 = 1560. The 30 extra seconds in the next case are dropped, not
		// rounded.
		assertEquals(1560, DateHelper.getIntervalMinutes(NOW, NOW.plusHours(26)));
		assertEquals(90, DateHelper.getIntervalMinutes(NOW, NOW.plusMinutes(90).plusSeconds(30)));
		try {
			DateHelper.getIntervalMinutes(NOW, NOW.minusMinutes(1));
			// This is thrown inside the try but is not caught, since the catch takes only
			// IllegalArgumentException, so the test fails if no exception comes.
			throw new AssertionError("an interval that ends before it starts");
		} catch (IllegalArgumentException expected) {
		}
	}
}
