package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CurrentDayWidgetProviderTest {

    @Test
    public void updateShowsTodaysClasses() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("dayStatus", "true,true,true,true,true,true,true,")
                .putString("classNames", " ,Art*!Music,Math,,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classDays0", "true,true,true,true,true,true,true,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,1")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,1439")
                .putString("classDays1", "true,true,true,true,true,true,true,true")
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,0")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,1439")
                .commit();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(CurrentDayWidgetProvider.class, R.layout.layout_current_day_widget);
        View widget = shadowOf(manager).getViewFor(id);

        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(new Date()), text(widget, R.id.todayDate));
        // Sorted by start time; the stored "*!" shows as a comma.
        assertEquals("Math", text(widget, R.id.currentClassTitle1));
        assertEquals("Art,Music", text(widget, R.id.currentClassTitle2));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.currentClassHolder2).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.currentClassHolder3).getVisibility());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
