/*
 * Serves the admin's email and phone as strings from a bundle loaded once.
 */
package com.jalnoria.eber.driver;

import java.util.ResourceBundle;

/** The admin's email and phone, from admin_contacts.properties. */
public class AdminContacts {

    private static final ResourceBundle contacts = ResourceBundle.getBundle("admin_contacts");

    public static String getAdminEmail() {
        // A missing key throws MissingResourceException rather than returning null.
        return contacts.getString("admin.email");
    }

    public static String getAdminPhone() {
        return contacts.getString("admin.phone");
    }
}
