/*
 * The start command's host part (Robolectric stands in for the Android device): it starts the
 * feed server stand-in and points the app at it, starts MainActivity as the launcher does, lets
 * the visible tab's feed answer and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package feeds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melneno.aapp.MainActivity;
import com.melneno.aapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("feed.url", new FeedServer().getUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments()
                .get(viewPager.getCurrentItem()).getView().findViewById(R.id.item_list);
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + viewPager.getAdapter().getPageTitle(i)
                    + (i == viewPager.getCurrentItem() ? " (visible)" : ""));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }
}
