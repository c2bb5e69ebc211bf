package com.telmeno.helpers;

import android.location.Location;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the track of a KML file: the "longitude,latitude[,altitude]" tuples of its coordinates elements, in order.
 */
public class KmlParser {
    private final List<Location> locations = new ArrayList<>();

    public boolean parseFile(String path) {
        locations.clear();
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "coordinates".equals(parser.getName())) {
                    addCoordinates(parser.nextText());
                }
            }
        } catch (IOException | XmlPullParserException | IllegalArgumentException e) {
            Log.alwaysError(getClass().getName(), "Cannot read KML file " + path + " : " + e);
            return false;
        }
        return !locations.isEmpty();
    }

    private void addCoordinates(String text) {
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] values = tuple.split(",");
            if (values.length < 2) {
                throw new IllegalArgumentException("coordinates: " + tuple);
            }
            Location location = new Location("KML");
            location.setLongitude(Double.parseDouble(values[0]));
            location.setLatitude(Double.parseDouble(values[1]));
            if (values.length > 2) {
                location.setAltitude(Double.parseDouble(values[2]));
            }
            locations.add(location);
        }
    }

    public int getLocationCount() {
        return locations.size();
    }

    public Location getLocation(int index) {
        return new Location(locations.get(index));
    }
}
