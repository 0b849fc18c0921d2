/*
 * Checks the bundled location lookup: after DataBaseForArea.init reports success, Tool.getGuiShuDi
 * gives region and carrier for mobile numbers with or without +86, and region and landline for
 * area-coded ones. It gives a service name for 10086 and an empty string for an unlisted prefix,
 * and QueryPhonCounryArea gives a foreign number's country.
 */
package com.dorlatix.newAndroidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysabex.util.DataBaseForArea;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The number-location job: the bundled location data read through DataBaseForArea and Tool. */
@RunWith(AppTestRunner.class)
public class NumberLocationTest {
	@Test
	public void locatesMobileLandlineForeignAndUnknownNumbers() {
		assertTrue(DataBaseForArea.init());
		assertEquals("北京移动", Tool.getGuiShuDi("13800138000"));
		assertEquals("广东深圳联通", Tool.getGuiShuDi("+8618612345678"));
		assertEquals("上海固话", Tool.getGuiShuDi("02112345678"));
		assertEquals("广东深圳固话", Tool.getGuiShuDi("075512345678"));
		assertEquals("英国", DataBaseForArea.QueryPhonCounryArea("+441234567").cardName);
		assertEquals("", Tool.getGuiShuDi("14012345678"));
		assertEquals("中国移动客服", Tool.getGuiShuDi("10086"));
	}
}
