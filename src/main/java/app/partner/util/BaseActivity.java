/*
 * Shared activity base that slides each screen in from the right and records a page-open event
 * named after the concrete activity class. The action-bar up arrow is turned into an ordinary back
 * press, and the same class name is reported as the screen name.
 */
package app.partner.util;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.selrezo.partner.R;

import app.service.partner.core.CoreActivity;

import java.util.HashMap;

public class BaseActivity extends CoreActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_from_right, R.anim.hold);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppUtils.INSTANCE.trackEvent("PageOpen", getClass().getSimpleName(), new HashMap<>());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, not only when the screen finishes, so the slide-out animation
        // is also set whenever another screen covers this one.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }
}
