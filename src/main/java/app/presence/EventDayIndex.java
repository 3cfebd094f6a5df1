package app.presence;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.RecurrenceInstance;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/*
 * Build an index that maps 'day of month' into an array of events specific for that day 
 * ie. a month calendar.
 * Multi-day events are added to 'all' days they span. 
 */

public class EventDayIndex {
	
	/**
	 * Singleton. buildDayIndex clears and refills the same map it returns, so a previously
	 * returned map changes on the next build.
	 */
	private static EventDayIndex instance;	
	
	private Map<Integer, ArrayList<DayEvent>> eventsByDay = new TreeMap<Integer, ArrayList<DayEvent>>();
	
	private Context context = null;
	
	// Event data for one day of the month
	public class DayEvent {		
		public String type; // ie. role
		public String category; // ie. note
		public String subject;
		public String organizer;
		public String dayLabel; // e.g. "MONDAY 02 FEBRUARY"
		public String id;
		public String extra;

		public String startDateText; // ISO 8601
		public String endDateText; // yyyy-MM-dd, set for multi-day events

		public boolean multiDay = false;
		public boolean isLastDay = false;
		public boolean isFirstDay = false;
		
		public boolean allDay = false;
		public boolean hasSubject = false;
		public boolean hasLocation = false;
		public boolean hasAlarm = false;
		public boolean isExternal = false;
		public boolean isToday = false;
		
		public String startText;
		public String endText;		
	}
  	
	private EventDayIndex()
	{
		super();
	}

	
	/**
	 * Uses the default time zone and yields yyyy-MM-dd, e.g. month index 1, day 2 gives "-02-02".
	 */
	private String formatIsoDate(Date time)
	{
		// build iso 8601-like date string
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		
		int year = c.get(Calendar.YEAR);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1; // base 1 month numbers

		String text = year + "-";						
		text += ((month < 10) ? "0" + month : month) + "-";
		text += (day < 10) ? "0" + day : day;
		
		return text;
	}
	
	/**
	 * month is a 0-based index into getMonths(). context must already be set, which buildDayIndex
	 * does.
	 */
	private String formatDayLabel(Calendar c, int day, int month)
	{
		String monthName = DateFormatSymbols.getInstance().getMonths()[month];

		String dayName = DateFormatSymbols.getInstance().getWeekdays()[c.get(Calendar.DAY_OF_WEEK)];
		String label = dayName + " ";
		label += ((day < 10) ? "0" : "") + day;
		label += " " + monthName;
		
		label = label.toUpperCase(context.getResources().getConfiguration().locale);
		return label;
		
	}
	
	public static EventDayIndex getInstance()
	{
		if (instance == null)
		{
			instance = new EventDayIndex();
		}

		return instance;
	}

	/**
	 * clear() leaves the day at 1, so setting the month cannot roll over from a day such as the
	 * 31st. Month 1 of a leap year gives 29.
	 */
	private int getMonthMaxDay(int year, int month)
	{		
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Clips an event whose start and end months differ to the shown month. Starting in this month:
	 * days run to month end. Ending in it: days start at 1. Neither: every day of the month is
	 * filled. The forceRoll flags record which side was clipped.
	 */
	private void addEventToDays(Calendar presenceStartCal, Calendar presenceEndCal, PresenceEvent presence, int month, int year)
	{
		int startMonth = presenceStartCal.get(Calendar.MONTH);
		int endMonth = presenceEndCal.get(Calendar.MONTH);
		int startDay = presenceStartCal.get(Calendar.DAY_OF_MONTH);
		int endDay = presenceEndCal.get(Calendar.DAY_OF_MONTH);
		boolean forceRollStart = false;
		boolean forceRollEnd = false;

		// skip events that do not overlap the shown month
		Calendar monthStartCal = Calendar.getInstance();
		monthStartCal.clear();
		monthStartCal.set(year, month, 1);
		Calendar monthEndCal = (Calendar) monthStartCal.clone();
		monthEndCal.add(Calendar.MONTH, 1);
		if (!presenceStartCal.before(monthEndCal) || presenceEndCal.before(monthStartCal)) {
			return;
		}
		
		if (startMonth != endMonth) {
			if (startMonth == month || endMonth == month) {
				if (startMonth == month) {
					endDay = getMonthMaxDay(presenceEndCal.get(Calendar.YEAR), month);
					forceRollEnd = true;
				} else if (endMonth == month) {
					startDay = 1;
					forceRollStart = true;
				}	
			} else {
				startDay = 1;
				endDay = getMonthMaxDay(presenceEndCal.get(Calendar.YEAR), month);
				forceRollStart = true;
				forceRollEnd = true;
			}
			
		}
		
		// Add event for all days that are affected, including last date and first date 
		for (int day = startDay; day <= endDay; day++) {
		
			ArrayList<DayEvent> dayEvents;
			if (!eventsByDay.containsKey(day)) {
				dayEvents = new ArrayList<DayEvent>();
	
			} else {
				dayEvents = eventsByDay.get(day);
			}
	
			DayEvent e = new DayEvent();

			// Moves the start calendar onto each day while keeping its time of day. The duration
			// below is therefore measured from this day to the event end.
			presenceStartCal.set(Calendar.YEAR, year);
			presenceStartCal.set(Calendar.DAY_OF_MONTH, day);
			presenceStartCal.set(Calendar.MONTH, month);
			e.dayLabel = formatDayLabel(presenceStartCal, day, month);

			e.isToday = DateUtils.isToday(presenceStartCal.getTimeInMillis());
			
			e.organizer = presence.getActivity();
			e.type = presence.getRole();
			e.category = presence.getNote();
			e.subject = presence.getName();
			e.id = presence.getPresenceId();
			e.startDateText = AppUtils.formatUtcIso(presenceStartCal.getTime()); 
			
			long duration = 0;
			boolean include = true;
			
			duration = presenceEndCal.getTimeInMillis() - presenceStartCal.getTimeInMillis();
			
			if (duration == 0 && 
					presenceStartCal.get(Calendar.HOUR_OF_DAY) == 0 && 
					presenceStartCal.get(Calendar.MINUTE) == 0 &&
					presenceEndCal.get(Calendar.HOUR_OF_DAY) == 0 &&
					presenceEndCal.get(Calendar.MINUTE) == 0) {
				// zero duration events at midnight are not listed
				
				include = false;	
				
			} else if (duration == TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) && 
					presenceStartCal.get(Calendar.HOUR_OF_DAY) == 0 && 
					presenceStartCal.get(Calendar.MINUTE) == 0) {
				
				// All-day event: indicated by 'duration = 1 day' and starting midnight
							
				e.allDay = true;
				
			} else {
				if (startDay == endDay && !forceRollStart && !forceRollEnd) {
					// single day event
				} else {
					// multi-day event
					e.multiDay = true;
					// is last or first day?
					if (forceRollStart && forceRollEnd) {
						// we are in the middle of the event
						
					} else if (forceRollStart) {
						// we are at end of a rolled event						
						if (day == endDay) {
							e.isLastDay = true;
						}
					
					} else if (forceRollEnd) {
						// we are at start of a rolled event
						if (day == startDay) {
							e.isFirstDay = true;
						}
	  					
					} else {
						// not rolled: we are at the start or end 
						if (day == startDay) {
							e.isFirstDay = true;
						
						} else if (day == endDay) {
							e.isLastDay = true;
						}
					}
					e.endDateText = formatIsoDate(presenceEndCal.getTime()); 
				}
			}
	
			if (include) {
				e.startText = AppUtils.formatTime(presenceStartCal.getTime(), context);
				e.endText = AppUtils.formatTime(presenceEndCal.getTime(), context);
	
				if (!TextUtils.isEmpty(e.organizer)) {
					e.hasSubject = true;
				}
				
				if (presence.getRecurrence() != null) {
					e.hasLocation = true; // recurrence
				}
	
				// getSource() must be non-null. Any value other than INTERNAL, in any case, marks
				// the event external.
				if (!presence.getSource().toUpperCase(Locale.US).equals("INTERNAL")) {
					e.isExternal = true;
				}
				
				if (presence.getPriority() > 0) {
					e.hasAlarm = true;
				}
	
				dayEvents.add(e);
	
				eventsByDay.put(day, dayEvents);
			}
		}
		
	}

	/**
	 * Clears and rebuilds the index for one month, whose value is a 0-based Calendar month.
	 * presenceEvents must be non-null. A deleted parent hides all its instances. A recurring event
	 * without instances is skipped.
	 */
	public Map<Integer, ArrayList<DayEvent>> buildDayIndex (ArrayList<PresenceEvent> presenceEvents, Context ctx, int month , int year)
	{
		this.context = ctx;
		this.eventsByDay.clear();
		
		// Index presence events against a month
		for (PresenceEvent presence : presenceEvents) {
			
			// Fresh calendars for each presence, because addEventToDays overwrites the start
			// calendar's date fields.
			Calendar presenceStartCal = Calendar.getInstance();
			Calendar presenceEndCal = Calendar.getInstance();

			// iterate the recurrence instances that are not deleted
			ArrayList<RecurrenceInstance> instances = presence.getRecurrenceInstances();
			if (instances != null) {
				for (RecurrenceInstance instance : instances) {
					
					// check if event or instance is cancelled/deleted (do not show)
					if (instance.isDeleted() || presence.isDeleted()) {
						continue;
					}
					
					presenceStartCal.setTime(AppUtils.parseIsoUtc(instance.getDtStart()));
					presenceEndCal.setTime(AppUtils.parseIsoUtc(instance.getDtEnd()));
					addEventToDays(presenceStartCal, presenceEndCal, presence, month, year);
				}
				
			} else {
				// no recurrence instances
				// skip recurring events without instances and deleted events
				if (presence.getRecurrence() != null || presence.isDeleted()) {
					continue;
				}
						
				presenceStartCal.setTime(AppUtils.parseIsoUtc(presence.getDtStart()));
				presenceEndCal.setTime(AppUtils.parseIsoUtc(presence.getDtEnd()));
				
				addEventToDays(presenceStartCal, presenceEndCal, presence, month, year);
			}
			
		}
		
		return eventsByDay; 		
	}
	
}
