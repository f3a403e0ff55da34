/*
 * Runs the app once with native graphics on a 360 by 640 dp xhdpi screen and reports what the home
 * screen shows. It waits for the hot course list to fill, then prints the toolbar title, the
 * drawer user, the hot and open course names and the category names. Finally it draws the whole
 * window into a bitmap and writes it to target/home-screen.png. The ViewPager is moved to page 2
 * to reach the categories and back to page 0 before drawing, and each move is followed by idling
 * the main looper so the page is laid out before it is read.
 */
package cn.belvitia.kmoodle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.belvitia.kmoodle.myapp.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would host it: `mvn -B test -Dtest=AppStart` boots the application and
 * its launcher against the stand-in site, follows it to the home screen, prints what that screen
 * shows and saves a picture of it as target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends SiteTest {

    @Test
    public void start() throws Exception {
        MainActivity home = startApp();
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        // Printing before the adapter has items would show an empty list, so the test first waits
        // for at least one.
        waitFor("the course library", () -> hot.getAdapter().getItemCount() > 0);

        System.out.println("Screen: " + home.getClass().getSimpleName() + ", title " + text(home, R.id.toolbar_title));
        System.out.println("Drawer user: " + text(home, R.id.user_name) + " (" + text(home, R.id.user_email) + ")");
        System.out.println("Hot courses: " + texts(hot, R.id.course_name));
        System.out.println("Open courses: " + texts(home.findViewById(R.id.recyclerView_free_course), R.id.course_name));
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Categories: " + texts(home.findViewById(R.id.recyclerView_school_category), R.id.category_name));

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window
        // at the configured density.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
