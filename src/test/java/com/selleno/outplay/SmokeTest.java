package com.selleno.outplay;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNotNull(a);
		assertEquals("http://127.0.0.1:18080/api/", a.getString(R.string.api_url));
	}
}
