/*
 * Feature kinds a user can hold; LOCATION is the only one.
 */
package com.dravetix.dwxt.net.net.constants;

public enum FeatureEnum {
    LOCATION
}
