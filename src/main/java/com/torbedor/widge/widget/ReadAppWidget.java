package com.torbedor.widge.widget;

import android.appwidget.AppWidgetProvider;

/** The home-screen reading widget (the main screen checks whether one is added). */
public class ReadAppWidget extends AppWidgetProvider {
}
