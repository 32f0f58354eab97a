package app.planner;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.ips.classplanner2.GlobalVar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Schedule lookups and per-day storage. Days count from Dec 31, 2017 as day 0, so day 1 is Jan 1,
 * 2018.
 */
public class SchedulePlanner {
	public SharedPreferences prefs;
	public int privateMode = Context.MODE_PRIVATE; // this means that only this application may access the preferences in the xml file
	/**
	 * 2970 days exceeds 2922, which is Dec 31, 2025 as absoluteDayOfYear counts it.
	 */
	public int dayCount = 2970;
	public GlobalVar globals;
	
	public SchedulePlanner() {
		globals = GlobalVar.getInstance();
	}
	
	public int getStartMinutes(int pos, int absDay) {
		int startMinutes;
		
		Calendar thisDay = Calendar.getInstance();
		
		// Only the date is set, so the current time of day carries over.
		thisDay.set(Calendar.YEAR, 2017);
		thisDay.set(Calendar.MONTH, Calendar.DECEMBER);
		thisDay.set(Calendar.DAY_OF_MONTH, 31);
		thisDay.add(Calendar.DATE, absDay);
		int weekday = thisDay.get(Calendar.DAY_OF_WEEK) - 1;
		
		// the week type only counts in two-week mode, otherwise it is 0
		int week;
		if (globals.useTwoWeeks)
			week = globals.weekTypes[getWeekIndex(thisDay)];
		else
			week = 0;
		
		if (week == 0) {
			// When the uniform flag is set, index 7 holds the one time used on every weekday;
			// otherwise the array is indexed by weekday, 0 = Sunday.
			if (globals.cachedItems.get(pos).sameTimes == true)
				startMinutes = globals.cachedItems.get(pos).startTimes[7];
			else
				startMinutes = globals.cachedItems.get(pos).startTimes[weekday];
		} else {
			if (globals.cachedItems.get(pos).sameTimes2 == true)
				startMinutes = globals.cachedItems.get(pos).startTimes2[7];
			else
				startMinutes = globals.cachedItems.get(pos).startTimes2[weekday];
		}
		
		
		return startMinutes;
	}// end of getStartMinutes
	
	public int getEndMinutes(int pos, int absDay) {
		int endMinutes;
		
		Calendar thisDay = Calendar.getInstance();
		
		thisDay.set(Calendar.YEAR, 2017);
		thisDay.set(Calendar.MONTH, Calendar.DECEMBER);
		thisDay.set(Calendar.DAY_OF_MONTH, 31);
		thisDay.add(Calendar.DATE, absDay);
		int weekday = thisDay.get(Calendar.DAY_OF_WEEK) - 1;
		
		// the week type only counts in two-week mode, otherwise it is 0
		int week;
		if (globals.useTwoWeeks)
			week = globals.weekTypes[getWeekIndex(thisDay)];
		else
			week = 0;
		
		// Same selection as getStartMinutes, reading the end arrays.
		if (week == 0) {
			if (globals.cachedItems.get(pos).sameTimes == true)
				endMinutes = globals.cachedItems.get(pos).endTimes[7];
			else
				endMinutes = globals.cachedItems.get(pos).endTimes[weekday];
		} else {
			if (globals.cachedItems.get(pos).sameTimes2 == true)
				endMinutes = globals.cachedItems.get(pos).endTimes2[7];
			else
				endMinutes = globals.cachedItems.get(pos).endTimes2[weekday];
		}
		
		
		return endMinutes;
	}// end of getEndMinutes
	
	
	/**
	 * Times are minutes after midnight and -1 means unset; e.g. 690 to 780 gives "11:30 AM - 1:00
	 * PM" on a 12-hour clock.
	 */
	public String formatTimeRange(Context context, int pos, int absDay) {
		int start = getStartMinutes(pos, absDay);
		int end = getEndMinutes(pos, absDay);
		
		int startHour = start / 60;
		int startMinute = start % 60;
		int endHour = end / 60;
		int endMinute = end % 60;
		
		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.HOUR_OF_DAY, startHour);
		startCal.set(Calendar.MINUTE, startMinute);
		
		Calendar endCal = Calendar.getInstance();
		endCal.set(Calendar.HOUR_OF_DAY, endHour);
		endCal.set(Calendar.MINUTE, endMinute);
		
		DateFormat shortH = new SimpleDateFormat("H:mm", Locale.getDefault());
		DateFormat longH = new SimpleDateFormat("h:mm", Locale.getDefault());
		DateFormat singlePM = new SimpleDateFormat("h:mm a", Locale.getDefault());
		
		String formatted;
		if (start != -1 && end != -1) {
			if (uses24HourClock(context))
				formatted = shortH.format(new Date(startCal.getTimeInMillis())) + " - " + shortH.format(new Date(endCal.getTimeInMillis()));
			else {
				// 720 is noon. When both ends are on the same side, only the end shows AM/PM, e.g.
				// 540 to 600 gives "9:00 - 10:00 AM".
				if ( (start >= 720 || end >= 720) && (start < 720 || end < 720)) // uses PM only if the am/pm is different on the two sides
					formatted = singlePM.format(new Date(startCal.getTimeInMillis())) + " - " + singlePM.format(new Date(endCal.getTimeInMillis()));
				else
					formatted = longH.format(new Date(startCal.getTimeInMillis())) + " - " + singlePM.format(new Date(endCal.getTimeInMillis()));
			}
		} else // return blank string if there is no time range set
			formatted = "";
		
		return formatted;
	}// end of formatTimeRange() ******************************************************************************
	
	// returns the positions of the classes shown on the given weekday, sorted by start time
	public List getSortedSlots(Context context, int absDay, int day, int weekType) {
		// weekType 0 reads standard times and any other value reads alt times. The returned list holds
		// Integer positions out of the 20 slots.
		int i = 0;
		boolean sorted = false;
		int n;
		List itemList = new ArrayList();
		List sortList = new ArrayList();
		int pos;
		
		
		for (pos = 0; pos < 20; pos++) {
			if ((globals.cachedItems.get(pos)).visible) {
				if (weekType == 0) // query standard times
				{
					if ((globals.cachedItems.get(pos)).classDays[day] || hasAnyEntry(context, absDay, pos)) {
						if ((globals.cachedItems.get(pos)).sameTimes == true) // uniform standard times
						{
							sortList.add((globals.cachedItems.get(pos)).startTimes[7]);
							itemList.add(pos);
						} else // non uniform standard times
						{
							sortList.add((globals.cachedItems.get(pos)).startTimes[day]);
							itemList.add(pos);
						}
					}// end hasStandardDays if
				} else // query alt times
				{
					if ((globals.cachedItems.get(pos)).alternateClassDays[day] || hasAnyEntry(context, absDay, pos)) {
						if ((globals.cachedItems.get(pos)).sameTimes2 == true) // uniform alt times
						{
							sortList.add((globals.cachedItems.get(pos)).startTimes2[7]);
							itemList.add(pos);
						} else // non uniform alt times
						{
							sortList.add((globals.cachedItems.get(pos)).startTimes2[day]);
							itemList.add(pos);
						}
					}// end hasAltDays if
				} // end else in weekType
			}// end of "if enabled"
		}// end of for loop for each class
		
		
		// Sort the classes by start time, descending, so that the unset (-1) times end up last
		if (itemList.size() > 0) {
			// Descending pass first: every set time is above -1, so unset entries sink to the end.
			// Both lists swap together to stay parallel.
			while (sorted == false) {
				n = itemList.size(); // need to recalculate the size every time list is changed
				sorted = true;
				for (i = 0; i < (n - 1); i++) {
					if ((Integer) sortList.get(i) < (Integer) sortList.get(i + 1)) {
						Collections.swap(itemList, i, i + 1); // swaps the sort key (timenumber) and the itemList number
						Collections.swap(sortList, i, i + 1);
						sorted = false;
					}
				}
			}
		}
		
		
		sorted = false;
		// now sort the set times ascending, leaving the -1's at the end
		
		if (itemList.size() > 0) {
			// Only pairs where neither value is -1 are compared, so the set prefix is sorted
			// ascending and the trailing -1 entries stay put.
			while (sorted == false) {
				n = itemList.size(); // need to recalculate the size every time list is changed
				sorted = true;
				for (i = 0; i < (n - 1); i++) {
					if (((((Integer) sortList.get(i)) != -1) && (((Integer) sortList.get(i + 1)) != -1))) // 'if position in ccurrent and next slot are not -1
					{
						if (((Integer) sortList.get(i)) > ((Integer) sortList.get(i + 1))) // make sure the sublist is sorted
						{
							Collections.swap(itemList, i, i + 1); // swaps the sort key (timenumber) and the itemList number
							Collections.swap(sortList, i, i + 1);
							sorted = false;
						}// end if for swapping values
					}// end if for checking for 1's
				}// end for
			}// end while for loop for -1 checking
		}// end if for itemList size>0
		
		return itemList;
	}// end of getSortedSlots
	
	/**
	 * True when any of the standard, lesson or hw fields is non-empty.
	 */
	public boolean hasAnyEntry(Context context, int absDay, int pos) {
		boolean hasAnyEntry = false;
		String s = getStoredValue(context, absDay, pos, "standard");
		String d = getStoredValue(context, absDay, pos, "lesson");
		String hw = getStoredValue(context, absDay, pos, "hw");
		
		if ((s.equals("")) && (d.equals("")) && (hw.equals(""))) {
			hasAnyEntry = false;
		} else
			hasAnyEntry = true;
		
		return hasAnyEntry;
	}// end of hasAnyEntry
	
	public int getWeekIndex(Calendar day)
	{
		int week=0;
		Calendar thisDay;
		
		// goes back to the most recent sunday and finds the week of the year
		thisDay = Calendar.getInstance();
		thisDay.setTimeInMillis(day.getTimeInMillis());
		// DAY_OF_WEEK is 1 for Sunday, so this steps back DAY_OF_WEEK - 1 days; a Wednesday (4)
		// moves back 3.
		thisDay.add(Calendar.DATE,-thisDay.get(Calendar.DAY_OF_WEEK)+1);
			
		week=thisDay.get(Calendar.WEEK_OF_YEAR);
		
		// Adds 52 per year after 2018 so weeks keep counting, e.g. week 10 of 2020 becomes 114.
		// The year is the week's own, so a late-December week that holds Jan 1 counts as week 1 of
		// the next year. Other years get no offset.
		if (thisDay.getWeekYear()==2025)
			week+=364;
		else if (thisDay.getWeekYear()==2024)
			week+=312;
		else if (thisDay.getWeekYear()==2023)
			week+=260;
		if (thisDay.getWeekYear()==2022)
			week+=208;
		if (thisDay.getWeekYear()==2021)
			week+=156;
		else if (thisDay.getWeekYear()==2020)
			week+=104;
		else if (thisDay.getWeekYear()==2019)
			week+=52;
		
		return week;
	}// end of getWeekIndex
	
	public boolean uses24HourClock(Context context) {
		boolean is24Hour = true;
		
		// Follows the device's 12/24-hour setting.
		is24Hour = android.text.format.DateFormat.is24HourFormat(context);
		
		return is24Hour;
	}// end of uses24HourClock()
	
	/**
	 * Same day numbering; the time of day is the current time, not midnight.
	 */
	public Long dayToMillis(Integer day) {
		Long millis;
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.YEAR, 2017);
		myCal.set(Calendar.MONTH, Calendar.DECEMBER);
		myCal.set(Calendar.DAY_OF_MONTH, 31);
		myCal.add(Calendar.DATE, day);
		millis = myCal.getTimeInMillis();
		return millis;
	}// end of dayToMillis()
	
	/**
	 * format is a SimpleDateFormat pattern applied in the default locale.
	 */
	public String formatDay(Integer day, String format) {
		String formatted = "";
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.YEAR, 2017);
		myCal.set(Calendar.MONTH, Calendar.DECEMBER);
		myCal.set(Calendar.DAY_OF_MONTH, 31);
		myCal.add(Calendar.DATE, day);
		SimpleDateFormat dayFormat = new SimpleDateFormat(format, Locale.getDefault());
		formatted = dayFormat.format(myCal.getTime());
		
		return formatted;
	}// end of formatDay()
	
	
	/**
	 * Offsets are the days from Jan 1, 2018 to Jan 1 of each year, with 366 days for 2020 and
	 * 2024. For example, Mar 1, 2021 (day 60) gives 1156. 2018 gets no offset, matching day 1 =
	 * Jan 1, 2018.
	 */
	public int absoluteDayOfYear(Calendar today) // day of the year, counted on from the start of 2018 for the years 2019 to 2025
	{
		int day;
		
		day = today.get(Calendar.DAY_OF_YEAR);
		if (today.get(Calendar.YEAR) == 2025) {
			day += 2557;
		} else if (today.get(Calendar.YEAR) == 2024) {
			day += 2191;
		} else if (today.get(Calendar.YEAR) == 2023) {
			day += 1826;
		} else if (today.get(Calendar.YEAR) == 2022) {
			day += 1461;
		} else if (today.get(Calendar.YEAR) == 2021) {
			day += 1096;
		} else if (today.get(Calendar.YEAR) == 2020) {
			day += 365 * 2;
		} else if (today.get(Calendar.YEAR) == 2019) {
			day += 365;
		}
		
		return day;
	} // end of absoluteDayOfYear()
	
	public String getStoredValue(Context context, Integer day, Integer pos, String type) {
		String[] rawDay;
		String ret = "";
		
		prefs = context.getSharedPreferences("UserDB", privateMode);
		String key = null;
		
		// Each type has its own key made of a prefix plus the day; unknown types read the
		// standard key.
		switch (type) {
			case "standard":
				key = "s" + day;
				break;
			case "lesson":
				key = "d" + day;
				break;
			case "hw":
				key = "hw" + day;
				break;
			default:
				key = "s" + day;
				break;
		}
	
        String s = prefs.getString(key, "");
        if (s.equals(""))
        {
            ret = "";
        }
        else {
            // The stored layout is " ,v0,...,v19, ". The leading field shifts value n to index n +
            // 1, and the trailing space keeps split from dropping empty last values.
            rawDay = s.split(",");
            // pos must be 0 to 19 for a row written by saveEntry.
            ret = rawDay[pos + 1];
        }
        return ret;
    }

	/**
	 * Only writes to editor; the caller must commit or apply it.
	 */
	public void saveEntry(Context context, int day, int pos, String data, String type, SharedPreferences.Editor editor) {
		String key = null;
		
		prefs = context.getSharedPreferences("UserDB", privateMode);
		
		if (type.equals("standard"))
			key = "s" + day;
		else if (type.equals("lesson"))
			key = "d" + day;
		else
			key = "hw" + day;
		// "new" marks a key that has never been saved.
		String existing = prefs.getString(key, "new");
		
		if (!existing.equals("new"))
		{
			String[] existSplit = existing.split(",");
			existSplit[pos+1]=data;
			String full = " ,";
			for(int i=0;i<20;i++)
				full += existSplit[i+1]+",";
			
            editor.putString(key, full + " ");
		}
		else
        {
			String[] raw = new String[20];
			for(int i=0;i<20;i++)
				raw[i]="";
			// Once " ," is prepended, raw[pos] lands at split index pos + 1, the same as in the
			// existing-row branch.
			raw[pos]=data;
			
			String full = " ,";
			for(int i=0;i<20;i++)
				full += raw[i]+",";
            editor.putString(key, full + " ");
        }
	} // end of saveEntry

	// returns the next or previous day (up to 7 days away) on which item pos has a class, skipping holidays and disabled weekdays
	public Integer findAdjacentDay(Context context, int pos, int day, String dir) {
		// first mark every holiday in an array of size dayCount
		boolean[] isHoliday = new boolean[dayCount];
		int counter;
		
		for (counter = 0; counter < dayCount; counter++) // initializes all bools to false
			isHoliday[counter] = false;
		
		prefs = context.getSharedPreferences("UserDB", privateMode);
        String holidayCommaString = prefs.getString("holidays", " , ");
        String[] holidayFields = holidayCommaString.split(",");
        // Holiday day numbers sit at indexes 2, 4, 6 and so on. The default " , " splits into two
        // fields, giving holidayCount = 0.
        int holidayCount = (holidayFields.length - 2) / 2;
        for (counter = 0; counter < holidayCount; counter++) {
            int holidayDay = Integer.parseInt(holidayFields[counter * 2 + 2]);
            if (holidayDay >= 0) {
                isHoliday[holidayDay] = true;
            }
        }

        Calendar myCal = Calendar.getInstance();
		
		myCal.set(Calendar.YEAR, 2017);
		myCal.set(Calendar.MONTH, Calendar.DECEMBER);
		myCal.set(Calendar.DAY_OF_MONTH, 31);
		myCal.add(Calendar.DATE, day);
		
		// day is the number of days after Dec 31, 2017
		
		
		int i = 0;
		boolean go = true;
		counter = day;
		// Takes at most 7 steps; if none matches, the result is day + 7 or day - 7. Any dir other
		// than "next" moves backward. counter must stay within 0 to dayCount - 1.
		while (go) {
			if (i == 6)
				go = false;
			
			if (dir.equals("next"))
			{
				counter = counter + 1;
				myCal.add(Calendar.DATE, 1);
			}
			else
            {
                counter = counter - 1;
                myCal.add(Calendar.DATE, -1);
            }

			int weekday = myCal.get(Calendar.DAY_OF_WEEK) - 1; // 0 is sunday

			if (!isHoliday[counter] && globals.dayFlags[weekday]) // checking for holidays and disabled days of the week
			{
				int week = getWeekIndex(myCal);
				if (globals.useTwoWeeks) {
					// A weekTypes entry of 1 selects the alt weekday set for that week; any other
					// value selects the standard set.
					int weekType = globals.weekTypes[week];
					if (weekType == 1) {
						if (globals.cachedItems.get(pos).alternateClassDays[weekday])
							go = false;
					} else if (globals.cachedItems.get(pos).classDays[weekday])
						go = false;
				} else {
					if (globals.cachedItems.get(pos).classDays[weekday])
						go = false;
				}
			}
			
			i++;
		}// end of while loop
		
		return counter;
	} //******************* end of function *****************************
}
