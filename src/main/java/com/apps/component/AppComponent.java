package com.apps.component;

import com.seltevex.MeteoMaroc;

/**
 * Made by the splash screen for the application, which keeps it.
 */
public class AppComponent {

    public AppComponent(MeteoMaroc app) {
    }
}
