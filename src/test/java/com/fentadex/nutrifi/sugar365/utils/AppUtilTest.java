/*
 * Tests two AppUtil helpers under Robolectric, which supplies the application context that
 * convertToAge takes; ages are counted from birth dates set relative to today.
 */
package com.fentadex.nutrifi.sugar365.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void convertToAgeCountsWholeYears() {
        assertEquals("", AppUtil.convertToAge(null, RuntimeEnvironment.getApplication()));
        assertEquals("30 years", ageOfBirthday(-30, 0));
        // The thirtieth birthday falls tomorrow, so the age is still 29.
        assertEquals("29 years", ageOfBirthday(-30, 1));
        assertEquals("30 years", ageOfBirthday(-30, -1));
    }

    /**
     * Shifts today by the given years and then days, so (-30, -1) means thirty years and one day
     * ago.
     */
    private static String ageOfBirthday(int years, int days) {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, years);
        born.add(Calendar.DAY_OF_MONTH, days);
        return AppUtil.convertToAge(born.getTime(), RuntimeEnvironment.getApplication());
    }

    @Test
    public void isValidEmailNeedsAUserAndADomain() {
        assertTrue(AppUtil.isValidEmail("asha@example.com"));
        assertFalse(AppUtil.isValidEmail(""));
        assertFalse(AppUtil.isValidEmail("asha"));
        assertFalse(AppUtil.isValidEmail("asha@"));
        // The space before the @ makes this fail even though the text ends like a valid address.
        assertFalse(AppUtil.isValidEmail("asha example@mail.com"));
    }
}
