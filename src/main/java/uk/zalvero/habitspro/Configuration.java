package uk.zalvero.habitspro;

/**
 * Application configuration class holding a number of static constants to set up app.
 *
 */
public class Configuration {

	/**
	 * Whether this is the pro version of the app.
	 */
	public static final boolean IS_PRO = true;
	
	/**
	 * The Google Analytics Key for this instance of the app.
	 */
	public static final String GA_KEY = "UA-XXXXXXXX-X";

	/**
	 * The titles for the Intro Activity's Pager
	 */
	public static final String[] TITLES = {"Welcome","Streaks","Daily","Tracking","Data"};
	
	/**
	 * The text for the Intro Activity's Pager
	 */
	public static final String[] INTRO_TEXTS = {
		"Welcome to Habit Streak, a powerful motivational tool for achieving meaningful daily goals.",
		"Habit Streak is based around the idea of streaks. Do an activity every day forming a streak. As you keep it up you build the streak.\n\nBut a single missed day resets the streak, so you will want to keep it up.",
		"Habit Streak is designed to be efficient: it (can be) a once-a-day App.\n\nSimply record which Habits you did yesterday (and be reminded at the same time for today). It should only take a few seconds.",
		"Habit Streak focuses on your current streaks. But also gives additional information and graphics on your typical streak lengths.\n\nTrying to beat your personal best gives you another target to aim for.",
		"Your Habit Streak Data can be easily exported or imported. There is opt-in Cloud backup (via Dropbox).\n\nAnd a detailed .csv file can be recorded if you want to do your own analysis in e.g. Excel."
    };
	
	/**
	 * The icons for the Intro Activity's Pager
	 */
	public static final int[] ICONS = {R.drawable.welcome,R.drawable.streaks,R.drawable.daily,R.drawable.tracking,R.drawable.data};
}
