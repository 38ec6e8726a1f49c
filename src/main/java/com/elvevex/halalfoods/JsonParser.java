package com.elvevex.halalfoods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an API answer: GETs the URL and parses the body as one JSON object.
 */
public class JsonParser {

    /**
     * Returns null when the server can't be reached, answers with an error or sends no JSON
     * object, so callers can tell a failed request from an empty table.
     */
    public JSONObject getJSONFromUrl(String url) {
        try {
            // HttpURLConnection sends a GET by default, and getInputStream throws IOException on
            // an HTTP error status, so an error answer lands in the catch and returns null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine drops line ends, so one newline goes back per line; JSON reads it as
            // whitespace.
            while ((line = reader.readLine()) != null)
                body.append(line).append('\n');
            reader.close();
            // An empty body or a JSON array throws JSONException here and also gives null.
            return new JSONObject(body.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
