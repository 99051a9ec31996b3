/*
 * Checks the launcher screen: its labels, and that every launch increments a stored counter and
 * builds the books table. It also checks where the privacy, store and New Testament buttons lead.
 * State kept in preferences, such as the launch count and the accepted policy, carries over
 * between launches within one test.
 */
package by.welveto.prj_bible_wnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreviewActivityTest extends AppTestBase {

    @Test
    public void startShowsTheScreenCountsLaunchesAndCreatesTheBooks() {
        PreviewActivity preview = launch();
        assertEquals("New Testament Reader", text(preview.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("New Testament", preview.btnNewT.getText().toString());
        assertTrue(preview.btnPP.isShown() && preview.btnNS.isShown());
        // The latest dialog is the loading dialog, and it must be dismissed once the consent check
        // finishes.
        assertFalse("the loading dialog closes after the consent check", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, prefs().getInt("count_start_app", 0));

        // A second launch raises the counter to 2 and reads the same table: 27 books in testament
        // 2 with ids 40 to 66.
        Cursor books = launch().db.rawQuery(
                "SELECT count(*), min(id), max(id) FROM ntd_wnt_book WHERE id_testament=2", null);
        books.moveToFirst();
        assertEquals(27, books.getInt(0));
        assertEquals(40, books.getInt(1));
        assertEquals(66, books.getInt(2));
        books.close();
        assertEquals(2, prefs().getInt("count_start_app", 0));
    }

    @Test
    public void privacyPolicyOpensInTheBrowserFromBothScreens() {
        PreviewActivity preview = launch();
        click(preview.btnPP);
        Intent browser = next(preview);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://privacy.example/policy", browser.getDataString());

        // The policy screen's read button also opens a browser, at an https address.
        PolicyActivity policy = start(PolicyActivity.class, new Intent());
        click(policy.btnRead);
        browser = next(policy);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void storePageOpensTheAppsListing() {
        PreviewActivity preview = launch();
        click(preview.btnNS);
        Intent store = next(preview);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=by.welveto.prj_bible_wnt", store.getDataString());

        // With activity checking on, the store intent finds no handler, and the screen shows a
        // toast instead.
        shadowOf(preview.getApplication()).checkActivities(true);
        click(preview.btnNS);
        assertEquals("a device with no app store says so", "No app store to open the store page",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTestamentAsksForThePolicyUntilItIsAccepted() {
        PreviewActivity preview = launch();
        // Before the policy is accepted, New Testament goes to the policy screen, carrying the
        // title and testament id on for the book list.
        click(preview.btnNewT);
        Intent toPolicy = next(preview);
        assertEquals(PolicyActivity.class.getName(), toPolicy.getComponent().getClassName());
        assertEquals("New Testament", toPolicy.getStringExtra("title"));
        assertEquals("2", toPolicy.getStringExtra("id_testament"));

        PolicyActivity policy = start(PolicyActivity.class, toPolicy);
        click(policy.btnContinue);
        // Continue stores 1 under saved_read_policy, forwards the same extras to the book list,
        // and finishes the policy screen.
        assertEquals(1, prefs().getInt("saved_read_policy", 0));
        Intent toBooks = next(policy);
        assertEquals(CtgrActivity.class.getName(), toBooks.getComponent().getClassName());
        assertEquals("New Testament", toBooks.getStringExtra("title"));
        assertEquals("2", toBooks.getStringExtra("id_testament"));
        assertTrue(policy.isFinishing());

        // With the policy accepted, the same button goes straight to the book list.
        click(preview.btnNewT);
        assertEquals(CtgrActivity.class.getName(), next(preview).getComponent().getClassName());
    }
}
