package jp.galbera.s_ojisama1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A fresh install reads every preference as its type's empty value, never null: the getters unbox,
 * and TopActivity takes an id of "" for a first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonDataDefaultsTest {

	@Test
	public void unsetPreferencesReadAsEmptyValues() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("", CommonData.getUserId(c));
		assertEquals(0, CommonData.getTargetId(c));
		assertFalse(CommonData.getAppForeground(c));
		assertEquals(0L, CommonData.getMinigamePhysicalRecoverMillis(c, 0));
	}
}
