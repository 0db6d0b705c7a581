/*
 * Base screen that fixes the startup order and up navigation for its subclasses. onCreate lets the
 * subclass set its layout first, then, when the subclass enables it, makes that layout's toolbar
 * the action bar. Pressing up walks the subclass's parent class names through NavigationHelper,
 * opens the first class that loads and finishes this screen.
 */
package com.quavalor.saludosamigos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: lays out the subclass, makes its toolbar the action bar and takes
 * the up arrow to the nearest parent that getParentClassNamesArray names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // This must run before the toolbar lookup below, because R.id.toolbar is searched for in
        // the layout the subclass sets here.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The arrow is shown only when the subclass reports a reachable parent;
            // Gallery65202_Content answers that by whether any listed parent class loads.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        // No action bar exists when isToolbarEnabled returned false, so the title is skipped then.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up item is handled here; any other item, or up with no loadable parent, goes to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            Class<?> parentClass = NavigationHelper.findParentClass(this);
            if (parentClass != null) {
                Intent upIntent = new Intent(this, parentClass);
                // If the parent is already in the task, the activities above it are closed rather
                // than a second copy being stacked on top; finish() then removes this screen
                // either way.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    /**
     * Gets the class names for the parent hierarchy, nearest first
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isParentReachable();

    protected abstract String getActivityTypeForAnalytics();

    public static class NavigationHelper {

        public boolean canReachParent(AndromoActivity activity, String style) {
            return findParentClass(activity) != null;
        }

        static Class<?> findParentClass(AndromoActivity activity) {
            // Names are tried nearest first and the first that loads wins; an empty array, or none
            // loading, gives null, which hides the arrow and leaves up presses to the superclass.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    // Not in this build: try the next parent
                }
            }
            return null;
        }
    }
}
