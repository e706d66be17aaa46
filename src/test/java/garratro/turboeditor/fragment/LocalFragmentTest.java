/*
 * Exercises the local file pane of ClientActivity, started through StartTest, on files and folders
 * that setUp writes into external storage. setUp gives each file a size and a modification time
 * chosen so that every sort order is different. It then moves the pager to index 1, takes the
 * local fragment and waits for folders first and files after. Tests act through menu items, the
 * contextual toolbar and MaterialDialog answers, then check the adapter's usedList and the disk.
 * The names and row helpers both read usedList, so waits see the filtered and sorted order.
 */
package garratro.turboeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import garratro.turboeditor.R;
import garratro.turboeditor.StartTest;
import garratro.turboeditor.TestUtil;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.adapter.RecyclerAdapterDetailedList;
import garratro.turboeditor.util.TurboFile;

/**
 * Jobs 2 to 4: the local page of the started app on files that the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LocalFragmentTest {

    private File root;
    private ClientActivity activity;
    private LocalFragment local;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        // a.txt is 5 bytes at time 3000, b.log is 500 bytes at 1000 and c.html is 50 bytes at
        // 2000. By date that gives b, c, a; by size a, c, b; by name a, b, c.
        write("a.txt", 5, 3000);
        write("b.log", 500, 1000);
        write("c.html", 50, 2000);
        new File(root, "zeta").mkdirs();
        // alpha gets one subfolder so the navigation test can go two levels deep.
        new File(root, "alpha/inner").mkdirs();
        activity = (ClientActivity) StartTest.launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        local = activity.getLocalFragment();
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html");
    }

    private void write(String name, int size, long time) throws Exception {
        File file = new File(root, name);
        FileUtils.writeByteArrayToFile(file, new byte[size]);
        // setLastModified takes milliseconds since the epoch. These small values fix the date
        // order.
        file.setLastModified(time);
    }

    private RecyclerAdapterDetailedList adapter() {
        // Reads the fragment's mRecycleView field directly, which this test can do from the same
        // package.
        return (RecyclerAdapterDetailedList) local.mRecycleView.getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        if (adapter() != null) {
            // usedList holds the entries after filtering and sorting, in the order shown.
            for (TurboFile file : adapter().usedList) {
                names.add(file.getName());
            }
        }
        return names;
    }

    private void waitForList(String... expected) throws Exception {
        try {
            // On timeout the assertion is repeated so the failure shows both lists.
            TestUtil.waitFor(() -> names().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names());
        }
    }

    private View row(String name) throws Exception {
        RecyclerView list = local.mRecycleView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // indexOf gives -1 for a missing name, which yields a null holder and a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
    }

    private void select(String name) throws Exception {
        // A long click starts selection, and that shows the contextual toolbar used by cabAction.
        row(name).performLongClick();
    }

    private void cabAction(int id) {
        Toolbar cab = (Toolbar) activity.findViewById(R.id.cab_stub);
        // Fails if the toolbar has no item with this id. Idling shows any dialog that the action
        // posts.
        assertTrue(cab.getMenu().performIdentifierAction(id, 0));
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * A null text leaves the input alone, for confirmation dialogs. Either way the positive button
     * is clicked.
     */
    private void answer(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void sortsFoldersFirstThenFilesByTheChosenOrder() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.im_sortby_modification_date);
        waitForList("alpha", "zeta", "b.log", "c.html", "a.txt");
        shadowOf(activity).clickMenuItem(R.id.im_sortby_size);
        waitForList("alpha", "zeta", "a.txt", "c.html", "b.log");
        ((Spinner) local.getView().findViewById(R.id.sort)).setSelection(3);
        // Calls the fragment's listener directly with position 3. That order is c.html, b.log,
        // a.txt, the reverse of name order.
        local.onItemSelected((Spinner) local.getView().findViewById(R.id.sort), null, 3, 3);
        waitForList("alpha", "zeta", "c.html", "b.log", "a.txt");
        shadowOf(activity).clickMenuItem(R.id.im_sortby_name);
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html");
    }

    @Test
    public void entersFoldersGoesBackAndFollowsTheBreadcrumb() throws Exception {
        row("alpha").performClick();
        waitForList("inner");
        row("inner").performClick();
        waitForList();
        assertTrue(local.getView().findViewById(android.R.id.empty).isShown());

        ViewGroup crumbs = (ViewGroup) ((ViewGroup) local.getView().findViewById(R.id.realBread)).getChildAt(0);
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            if (((TextView) crumbs.getChildAt(i)).getText().toString().equals("alpha")) {
                crumbs.getChildAt(i).performClick();
            }
        }
        waitForList("inner");
        assertEquals(new File(root, "alpha").getAbsolutePath(), local.getClient().getCurrentDirectory());

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        activity.onBackPressed();
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html");
    }

    @Test
    public void filtersBySearchAndSelectsAll() throws Exception {
        // "A" keeps alpha, zeta and a.txt but drops b.log and c.html, so the filter matches
        // letters without regard to case.
        local.onQueryTextChange("A");
        TestUtil.waitFor(() -> names().equals(Arrays.asList("alpha", "zeta", "a.txt")));
        local.onQueryTextChange("");
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html");

        shadowOf(activity).clickMenuItem(android.R.id.selectAll);
        // Selecting all marks the five listed entries, and the toolbar title shows that count.
        assertEquals(5, adapter().getCurrentCheckedPosition().size());
        assertEquals("5", ((Toolbar) activity.findViewById(R.id.cab_stub)).getTitle().toString());
    }

    @Test
    public void createsRenamesDeletesAndMovesFiles() throws Exception {
        local.getView().findViewById(R.id.fab_create_file).performClick();
        shadowOf(activity.getMainLooper()).idle();
        answer("new.txt");
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html", "new.txt");
        local.getView().findViewById(R.id.fab_create_folder).performClick();
        shadowOf(activity.getMainLooper()).idle();
        answer("beta");
        // The new folder beta sorts between alpha and zeta, because folders are ordered by name.
        waitForList("alpha", "beta", "zeta", "a.txt", "b.log", "c.html", "new.txt");
        assertTrue(new File(root, "beta").isDirectory());

        select("new.txt");
        cabAction(R.id.im_rename);
        answer("d.txt");
        waitForList("alpha", "beta", "zeta", "a.txt", "b.log", "c.html", "d.txt");

        select("b.log");
        cabAction(R.id.im_delete);
        // Deletion asks for confirmation with no text to enter.
        answer(null);
        waitForList("alpha", "beta", "zeta", "a.txt", "c.html", "d.txt");
        assertFalse(new File(root, "b.log").exists());

        select("c.html");
        // Cut only marks c.html. Opening beta next shows an empty folder, into which the file is
        // pasted.
        cabAction(R.id.im_cut);
        row("beta").performClick();
        waitForList();
        local.getView().findViewById(R.id.fab_create_folder).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // A folder with an empty name is asked for here. Only c.html appears after the paste, so
        // no folder was created.
        answer("");
        cabAction(R.id.im_paste);
        waitForList("c.html");
        assertTrue(new File(root, "beta/c.html").isFile());
        assertFalse(new File(root, "c.html").exists());
    }

    @Test
    public void showsInfoAndSharesAFile() throws Exception {
        select("a.txt");
        cabAction(R.id.im_info);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The info dialog lists the name at index 0 and the size at index 3, where 5 bytes shows
        // as "5 bytes".
        assertEquals("a.txt", info.getListView().getAdapter().getItem(0).toString());
        assertEquals("5 bytes", info.getListView().getAdapter().getItem(3).toString());

        cabAction(R.id.im_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(root, "a.txt")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unzipsPlainAndEncryptedArchivesNextToThemselves() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "plain.zip")))) {
            zip.putNextEntry(new ZipEntry("inside.txt"));
            zip.write("hello".getBytes());
        }
        // The secret file is written to the cache folder so that only the zip lands in the listed
        // root.
        File secret = new File(activity.getCacheDir(), "secret.txt");
        FileUtils.writeStringToFile(secret, "hidden");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("pw");
        new ZipFile(new File(root, "locked.zip")).addFile(secret, parameters);
        // The archives were written after setUp, so the list is reloaded to show them.
        local.updateList();
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html", "locked.zip", "plain.zip");

        row("plain.zip").performClick();
        // A plain archive is extracted into a folder named after it, next to the archive.
        TestUtil.waitFor(() -> names().contains("plain"));
        assertEquals("hello", FileUtils.readFileToString(new File(root, "plain/inside.txt")));

        row("locked.zip").performClick();
        shadowOf(activity.getMainLooper()).idle();
        // A wrong password only brings the list back. The locked folder shows up only after the
        // right password.
        answer("wrong");
        TestUtil.waitFor(() -> local.mRecycleView.isShown());
        row("locked.zip").performClick();
        shadowOf(activity.getMainLooper()).idle();
        answer("pw");
        TestUtil.waitFor(() -> local.mRecycleView.isShown() && names().contains("locked"));
        assertEquals("hidden", FileUtils.readFileToString(new File(root, "locked/secret.txt")));
    }

    @Test
    public void opensPdfTextAndImageFiles() throws Exception {
        // Both files sort by name after c.html; their times do not matter for the name order used
        // here.
        write("doc.pdf", 10, 4000);
        write("pic.png", 10, 5000);
        local.updateList();
        waitForList("alpha", "zeta", "a.txt", "b.log", "c.html", "doc.pdf", "pic.png");

        row("doc.pdf").performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());

        row("a.txt").performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/*", text.getType());
        assertEquals(Uri.fromFile(new File(root, "a.txt")), text.getData());

        row("pic.png").performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPictureView.class.getName(), image.getComponent().getClassName());
        // Images go to ActivityPictureView with the absolute path in the "path" extra.
        assertEquals(new File(root, "pic.png").getAbsolutePath(), image.getStringExtra("path"));
    }
}
