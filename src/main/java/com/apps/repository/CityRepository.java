package com.apps.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities the user picked, as name and short name, in the order picked.
 */
public class CityRepository {

    private List<String[]> cities = new ArrayList<String[]>();

    public void addCity(String name, String shortName) {
        cities.add(new String[]{name, shortName});
    }
}
