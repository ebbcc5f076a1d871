/*
 * Checks how durations turn into short display strings: seconds in the first three cases, minutes
 * in the last two.
 */
package de.garsarex.bootanduptime.auxi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeUtilTest {

  @Test
  public void durationsAreFormattedForDisplaying() {
    assertEquals("42 sec", DateTimeUtil.formatSecondsForDisplaying(42));
    // 2759 seconds show as 45 min, so leftover seconds are dropped, not rounded.
    assertEquals("45 min", DateTimeUtil.formatSecondsForDisplaying(45 * 60 + 59));
    assertEquals("2:05 h", DateTimeUtil.formatSecondsForDisplaying(125 * 60));
    assertEquals("2:10 h", DateTimeUtil.formatMinutesForDisplaying(130));
    assertEquals("1d 1h", DateTimeUtil.formatMinutesForDisplaying(1500));
  }
}
