package core;

import com.alvatix.premium.log.ReportPropertyBuilder;

import app.download.AnalyticsManager;

/** Reports how long the movie results of a search were looked at. */
public class SearchMovieTracker {
    public static final SearchMovieTracker instance = new SearchMovieTracker();

    public void trackSearchDuration(long durationMillis, String keyword) {
        AnalyticsManager.getInstance().report(new ReportPropertyBuilder().setEventName("TimeStatistics")
                .setAction("search_movie").setProperty("duration", durationMillis).setProperty("keyword", keyword));
    }
}
