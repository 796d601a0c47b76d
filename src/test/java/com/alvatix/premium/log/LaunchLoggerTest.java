package com.alvatix.premium.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchLoggerTest {

    @Test
    public void theFirstAndSecondLaunchesOfAVersionAreToldApart() {
        assertEquals(LaunchLogger.LogType.FIRST, new LaunchLogger().getLogType());
        assertEquals(LaunchLogger.LogType.SECOND, new LaunchLogger().getLogType());
        assertEquals(LaunchLogger.LogType.OTHER, new LaunchLogger().getLogType());
    }
}
