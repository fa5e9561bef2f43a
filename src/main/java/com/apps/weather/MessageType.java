/*
 * Three message categories: information, success and error, as constants.
 */
package com.apps.weather;

public enum MessageType {
    INFORMATION, SUCCESS, ERROR
}
