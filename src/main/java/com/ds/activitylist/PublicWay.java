package com.ds.activitylist;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class PublicWay {

	/** Screens add themselves here; the exit paths finish them all. */
	public static List<Activity> activityList = new ArrayList<Activity>();
}
