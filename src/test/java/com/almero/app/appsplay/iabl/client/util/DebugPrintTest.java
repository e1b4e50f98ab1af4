/*
 * Checks the log output of DebugPrint through Robolectric's ShadowLog.
 */
package com.almero.app.appsplay.iabl.client.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugPrintTest {
	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void longMessageInWholePiecesAndBoxAroundATitleLongerThanItsRows() {
		// An 8000-character message is logged as two entries.
		DebugPrint.printDebug("split", "x".repeat(8000));
		assertEquals(2, logged("split").size());
		DebugPrint.printBox("box", "a long title", "ab");
		// The box is 18 characters wide, the width of "[a long title]" plus its borders, and the
		// shorter row "ab" is padded with spaces to that width.
		assertEquals(Arrays.asList("+-[a long title]-+", "| ab             |", "+----------------+"), logged("box"));
	}
}
