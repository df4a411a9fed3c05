/*
 * Builds the home list from the class names in the home_gallery_classes array resource. Each row
 * shows that screen's manifest label, or the raw class name when no such activity is registered. A
 * tap starts the class at the tapped position. With an empty parent list it has no Up navigation.
 */
package landator.bathroom.decor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The home screen ("activity 000"): the galleries, each under its screen's label. */
public class HomeActivity extends AndromoActivity {
    private static ActivityHelper activityHelper = new ActivityHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it; list positions equal indices into this array,
        // because labels is filled in the same order.
        final String[] galleries = getResources().getStringArray(R.array.home_gallery_classes);
        CharSequence[] labels = new CharSequence[galleries.length];
        PackageManager packageManager = getPackageManager();
        for (int i = 0; i < galleries.length; i++) {
            try {
                labels[i] = packageManager.getActivityInfo(new ComponentName(this, galleries[i]), 0)
                        .loadLabel(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // The class name itself serves as the label, so the row still shows and still
                // launches.
                labels[i] = galleries[i];
            }
        }
        ListView list = findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityLauncher.launch(HomeActivity.this, new Intent().setClassName(HomeActivity.this, galleries[position]));
            }
        });
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // No parent names: the Up check loops over nothing and reports false, so the Up arrow
        // stays off and a home press falls to the default handling.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }
}
