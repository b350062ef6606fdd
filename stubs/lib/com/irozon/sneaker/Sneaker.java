// Stand-in for Sneaker (com.irozon.sneaker, not served here): shows the given message as a Toast; icon and colours are taken and not drawn.
package com.irozon.sneaker;

import android.app.Activity;
import android.widget.Toast;

public class Sneaker {
    private final Activity activity;
    private String message = "";

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setIcon(int icon, int tintColor, boolean isCircular) {
        return this;
    }

    public Sneaker setMessage(String message, int textColor) {
        this.message = message;
        return this;
    }

    public void sneak(int backgroundColor) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
