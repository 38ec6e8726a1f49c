/*
 * Holds one news or alert row as GetNewsAlerts parses it.
 */
package com.elvevex.halalfoods;

public class NewsAlert {
    int ID;
    String title;
    String date;

    NewsAlert(String title, String date, int ID)
    {
        this.title = title;
        this.date = date;
        this.ID = ID;
    }
}
