/*
 * Lazily created singleton holding a mutable list of session entries.
 */
package com.galtevex.weyiandroid.logging;

import com.galtevex.weyiandroid.libs.Placeholder;
import com.galtevex.weyiandroid.libs.WeyiConnection;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static SessionManager instance = null;

    private List entries = new ArrayList();
    private WeyiConnection connection = null;
    private Placeholder tracker = null;

    private SessionManager() {

    }

    /**
     * Returns the singleton instance
     */
    public static synchronized SessionManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create a single
        // instance.
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    /**
     * Gets a list of session entries
     */
    public List getEntries() {
        // Returns the live list, so a change made through one caller is seen by every other user
        // of the manager.
        return entries;
    }
}
