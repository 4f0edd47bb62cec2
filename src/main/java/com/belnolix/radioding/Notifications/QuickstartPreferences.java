/*
 * Holds string keys for registration status. Only REGISTRATION_ID lacks final, so code may
 * reassign it.
 */
package com.belnolix.radioding.Notifications;

/**
 * Registration status constants.
 */
public class QuickstartPreferences {

    public static String REGISTRATION_ID = "registrationid";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
