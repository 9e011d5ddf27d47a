/*
 * Every subclass must return a screen name; the class adds nothing else to AppCompatActivity.
 */
package app.service.partner.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the web screens' BaseActivity: an AppCompatActivity that names its screen.
 */
public abstract class CoreActivity extends AppCompatActivity {

    public abstract String getScreenName();
}
