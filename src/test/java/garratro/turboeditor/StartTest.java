/*
 * Starts the manifest's launcher activity at phone and tablet screen qualifiers and checks the
 * first screen. launch resolves the launcher class from the package manager's launch intent and
 * drives it through setup. Each test then waits with TestUtil.waitFor until fragments added after
 * startup appear, and asserts the layout. The phone test also draws the decor view into a bitmap
 * and writes it as a PNG, which native graphics mode renders with real pixels.
 */
package garratro.turboeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import garratro.turboeditor.adapter.MyPagerAdapter;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.fragment.LocalFragment;

/**
 * Starts the app as a phone does, from the launcher activity of the manifest, and saves a picture
 * of its screen to target/screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the launch intent tests what the manifest declares; without a launcher
        // entry the intent is null and the test fails right here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so views are attached before
        // the caller looks them up.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void startShowsToolbarOpenDrawerAndPager() throws Exception {
        final Activity activity = launch();
        // Two pager children means both pages' views have been added; checking earlier would see
        // an empty pager.
        TestUtil.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getChildCount() == 2);

        assertTrue(activity.findViewById(R.id.my_awesome_toolbar).isShown());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertTrue(activity.findViewById(R.id.support_development_button).isShown());
        MyPagerAdapter adapter = (MyPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        // On a fresh start the remote page holds EmptyRemoteFragment, and page 0 is the one
        // showing.
        assertTrue(adapter.getRemoteFragment() instanceof EmptyRemoteFragment);
        assertTrue(adapter.getLocalFragment() instanceof LocalFragment);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; at w411dp and xxhdpi (3 pixels per dp) the
        // width is 1233 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target", "screen.png");
        // mkdirs creates the target folder if it is absent; its false result when the folder
        // already exists is ignored.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + picture.getAbsolutePath());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletShowsBothPanes() throws Exception {
        Activity activity = launch();
        // On the tablet qualifiers the two fragments are looked up by container id, not through
        // the pager adapter; waiting for fragment_detail makes sure the fragment transaction has
        // run.
        TestUtil.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragment_detail) != null);

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_detail) instanceof EmptyRemoteFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_upload) instanceof LocalFragment);
        assertTrue(activity.findViewById(R.id.fragment_upload).isShown());
    }
}
