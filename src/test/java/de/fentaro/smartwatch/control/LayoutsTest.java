/*
 * Checks that each screen layout inflates and contains the views its screen looks up. Each row of
 * VIEWS holds a layout id first and then the view ids expected inside it. A row with only a layout
 * checks just that it inflates without error.
 */
package de.fentaro.smartwatch.control;

import android.view.LayoutInflater;
import android.view.View;

import de.fentaro.smartwatch.AppTest;
import de.fentaro.smartwatch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

public class LayoutsTest extends AppTest {

	/**
	 * Column 0 is the layout and columns 1 onward are views. The loop below starts at 1 so that
	 * the layout itself is never searched for.
	 */
	private static final int[][] VIEWS = {
		{ R.layout.mainscreen, R.id.todayClock_hour, R.id.todayClock_minutes, R.id.t_gallery, R.id.bar1, R.id.bar2,
			R.id.bar3, R.id.bar4, R.id.bar5, R.id.bar6, R.id.timeLeft1_black, R.id.timeLeft1_white, R.id.timeLeft2_black,
			R.id.timeLeft2_white, R.id.terminState_black, R.id.terminState_white, R.id.txtMIN_black, R.id.txtMIN_white,
			R.id.notification_bar_txt, R.id.notification_bar_img },
		{ R.layout.item_gallery_watchface, R.id.txt_time, R.id.txt_name },
		{ R.layout.lockscreen_cl, R.id.txt_clock_cl, R.id.img_switch1, R.id.img_switch2 },
		{ R.layout.details_appointment, R.id.listViewDetails },
		{ R.layout.item_list_details, R.id.thumbnail, R.id.txt_title1, R.id.txt_title1_value, R.id.txt_title2,
			R.id.txt_title2_value, R.id.txt_title3_value },
		{ R.layout.postpone_appointment, R.id.txt10, R.id.txt15, R.id.txt20, R.id.txt30 },
		{ R.layout.cancel_appointment, R.id.txtDelTN, R.id.txtDelApp },
		{ R.layout.confirm_message }, { R.layout.confirm_partdelete }, { R.layout.confirm_cancel },
		{ R.layout.watchface_bw, R.id.txt_lock_bw, R.id.bar_fullv, R.id.vbar1, R.id.vbar2, R.id.vbar3, R.id.vbar4,
			R.id.vbar5, R.id.vbar6 },
		{ R.layout.user_login, R.id.username, R.id.password, R.id.server_host, R.id.bt_signin, R.id.bt_cancelsignin } };

	@Test
	public void everyLayoutHoldsTheViewsItsScreenUses() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (int[] layout : VIEWS) {
			// Inflating with a null parent builds the view tree without attaching it anywhere,
			// which is enough to search it by id.
			View root = inflater.inflate(layout[0], null);
			for (int i = 1; i < layout.length; i++) {
				// The message is the view's resource entry name, so a failure names the missing
				// view instead of a bare number.
				assertNotNull(root.getResources().getResourceEntryName(layout[i]), root.findViewById(layout[i]));
			}
		}
	}
}
