/*
 * Downloads one table from the directory's JSON API on a worker thread and turns each row into a
 * NewsAlert. It then hands the list to the owning NewsActivity on the UI thread. The caller must
 * set ctx, and must pass the table name as the only execute argument.
 */
package com.elvevex.halalfoods;

import android.os.AsyncTask;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsAlerts extends AsyncTask<String, Void, Void> {
    String JsonStringUrl = "http://api.productdirectory.example/?table=%s";
    Vector<NewsAlert> results;
    NewsActivity ctx;
    JSONArray dataJsonArr = null;

    @Override
    protected Void doInBackground(String... API) {
        results = new Vector<>();

        try {
            String URL = String.format(JsonStringUrl, API[0]);

            JsonParser jParser = new JsonParser();
            JSONObject json = jParser.getJSONFromUrl(URL);

            if (json != null) {
                // The table name is also the key of the array in the response, so the argument
                // must match both the URL and that key.
                dataJsonArr = json.getJSONArray(API[0]);

                for (int i = 0; i < dataJsonArr.length(); i++) {
                    JSONObject c = dataJsonArr.getJSONObject(i);
                    String title = c.has("heading") ? c.getString("heading").replace("\\", "") : "";
                    // Removes a literal " 00:00:00" suffix so only the date part shows; any other
                    // time of day stays in the text.
                    String date = c.has("updateddate") ? c.getString("updateddate").replace(" 00:00:00", "") : "";
                    int id = c.has("id") ? c.getInt("id") : 0;

                    results.add(new NewsAlert(title, date, id));
                }

            }
        } catch (JSONException e) {
            // On a parse error, the rows already read stay in results and are still delivered; a
            // null response delivers an empty list.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        ctx.doneSyncing(results);
    }
}
