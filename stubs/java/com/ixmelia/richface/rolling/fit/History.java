/*
 * Stand-in for the Google Fit history service. The daily step totals come from the stand-in's own
 * store, the preferences file "fit_history" with one int entry per day under its date
 * (yyyy-MM-dd), which a try or a test fills; a day without an entry has zero steps.
 */
package com.ixmelia.richface.rolling.fit;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.richface.watch.lib.common.StepHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class History {
    public static final String STORE = "fit_history";
    private static final int DAYS = 7;

    private final GoogleApiClient client;
    private final Display display;

    public History(GoogleApiClient client, Display display) {
        this.client = client;
        this.display = display;
    }

    /**
     * The step totals of the seven days up to the date's day, oldest first.
     */
    public List<StepHistory> readStepsDaily(Date date) {
        SharedPreferences store = client.getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
        List<StepHistory> stepHistories = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            stepHistories.add(new StepHistory(day.getTimeInMillis(), store.getInt(dayFormat.format(day.getTime()), 0)));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        display.show("Read the steps of " + DAYS + " days");
        return stepHistories;
    }
}
