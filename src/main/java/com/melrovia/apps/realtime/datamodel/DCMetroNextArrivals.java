package com.melrovia.apps.realtime.datamodel;

import java.util.List;

/**
 * Gson target for the metro response {"Trains":[...]}. The field name must equal the JSON key.
 */
public class DCMetroNextArrivals {
    private List<Train> Trains;

    public List<Train> getTrains() {
        return Trains;
    }
}
