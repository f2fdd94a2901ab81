package com.elrono.book.global;

import android.location.Location;

/**
 * One position fix, as LocationHelper hands it out.
 */
public class MyLocation extends Location {

    public MyLocation(Location location) {
        super(location);
    }
}
