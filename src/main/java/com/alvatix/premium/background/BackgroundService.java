/*
 * Background service that uses the shared BackgroundScheduler instance as its scheduler.
 */
package com.alvatix.premium.background;

import app.download.BackgroundScheduler;

public class BackgroundService extends BaseBackgroundService {
    @Override
    protected BaseBackgroundScheduler createScheduler()
    {
	return BackgroundScheduler.getInstance();
    }
}
