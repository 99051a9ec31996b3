/*
 * Exercises the chapter screen: paging between chapters, jumping to a verse, and text size limits
 * with their saved value. It also covers selecting verses to copy, send or bookmark, scrolling
 * with the volume keys, and the review prompt. chapter launches the app first, so the sample
 * database exists. Every chapter has two rows whose text names the book and chapter, which
 * assertShows relies on. Selection lives with the list's adapter, so verse builds the row again
 * after each change instead of reusing a view.
 */
package by.welveto.prj_bible_wnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class ItemActivityTest extends AppTestBase {

    static ItemActivity chapter(String chapter, String verse) {
        launch();
        return start(ItemActivity.class, matthew(chapter, verse));
    }

    /**
     * The row is built fresh from the adapter with no recycled view, so its button reflects the
     * adapter's current state.
     */
    static Button verse(ItemActivity item, int position) {
        return row(item, position).findViewById(R.id.btnVerse);
    }

    static void assertShows(ItemActivity item, String chapter) {
        assertEquals(chapter, item.ePage.getText().toString());
        assertEquals(2, rows(item));
        assertEquals("1 Sample verse 1 of Matthew " + chapter + ".", verse(item, 0).getText().toString());
    }

    /**
     * Copy, send and save must be enabled or disabled together. The helper fails if they differ
     * and otherwise returns their shared state.
     */
    static boolean actionsEnabled(ItemActivity item) {
        assertEquals(item.btnCopy.isEnabled(), item.btnSend.isEnabled());
        assertEquals(item.btnCopy.isEnabled(), item.btnSave.isEnabled());
        return item.btnCopy.isEnabled();
    }

    @Test
    public void pagesMoveWithinTheBooksChapters() {
        ItemActivity item = chapter("1", "0");
        assertEquals("Matthew", item.tvTitle.getText().toString());
        assertEquals("28", item.tvMaxPage.getText().toString());
        assertShows(item, "1");
        // Without idle the old chapter is still shown, which shows the reload is posted to the
        // looper rather than run inside the click.
        item.btnPageNext.performClick();
        assertEquals("the rows on screen stay until the new chapter is handed to the list",
                "1 Sample verse 1 of Matthew 1.", verse(item, 0).getText().toString());
        idle();
        assertShows(item, "2");
        click(item.btnPageBack);
        click(item.btnPageBack);
        assertShows(item, "1");
        enter(item.ePage, "28");
        assertShows(item, "28");
        // Next on the last chapter, 28, stays on 28.
        click(item.btnPageNext);
        assertShows(item, "28");
        // Entering 29, 0 or an empty page leaves chapter 28 shown, so out-of-range and blank input
        // change nothing.
        for (String outOfRange : new String[]{"29", "0", ""}) {
            enter(item.ePage, outOfRange);
            assertShows(item, "28");
        }
    }

    @Test
    public void openedAtAVerseTheListGoesToIt() {
        ListView verses = chapter("3", "2").findViewById(R.id.item_list);
        // Verse "2" selects row 1, the verse number minus one.
        assertEquals(1, verses.getSelectedItemPosition());
    }

    @Test
    public void textSizeStaysWithin16And30AndIsKept() {
        ItemActivity item = chapter("1", "0");
        assertEquals("16", item.tvSize.getText().toString());
        // 16 is the floor, so decreasing leaves it at 16.
        click(item.btnDec);
        assertEquals("16", item.tvSize.getText().toString());
        click(item.btnInc);
        assertEquals("17", item.tvSize.getText().toString());
        float density = item.getResources().getDisplayMetrics().scaledDensity;
        // The size is in sp, so the pixel size is 17 times scaledDensity, within 0.01.
        assertEquals(17 * density, verse(item, 0).getTextSize(), 0.01);

        // A new chapter screen reads the kept size, 17, instead of the default 16.
        item = start(ItemActivity.class, matthew("5", "0"));
        assertEquals("17", item.tvSize.getText().toString());
        // Storing 30, the ceiling, directly shows that increasing from it leaves 30 both on screen
        // and in preferences.
        prefs().edit().putInt("saved_size_text", 30).commit();
        item = start(ItemActivity.class, matthew("5", "0"));
        click(item.btnInc);
        assertEquals("30", item.tvSize.getText().toString());
        assertEquals(30, prefs().getInt("saved_size_text", 0));
    }

    @Test
    public void tappedVersesAreHighlightedAndCopied() {
        ItemActivity item = chapter("1", "0");
        assertFalse(actionsEnabled(item));
        Button first = verse(item, 0);
        click(first);
        assertTrue(actionsEnabled(item));
        int white = item.getResources().getColor(R.color.white);
        // A selected row gets a white ColorDrawable background. The second check builds a fresh
        // row, so the selection is held by the adapter and not just by the tapped view.
        assertEquals(white, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(white, ((ColorDrawable) verse(item, 0).getBackground()).getColor());
        click(first);
        assertFalse(actionsEnabled(item));
        // Tapping a selected verse again unselects it, and its background is no longer a
        // ColorDrawable.
        assertFalse(first.getBackground() instanceof ColorDrawable);

        // Verse 2 is tapped before verse 1, yet the clipboard holds 1:1 before 1:2, so copying
        // follows row order, not tap order.
        click(verse(item, 1));
        click(verse(item, 0));
        item.btnCopy.performClick();
        assertEquals("the rows on screen keep their selection until the reload is handed to the list",
                white, ((ColorDrawable) verse(item, 1).getBackground()).getColor());
        idle();
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Matthew 1:1 Sample verse 1 of Matthew 1.\nMatthew 1:2 Sample verse 2 of Matthew 1.\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse("the reload clears the selection", actionsEnabled(item));
    }

    @Test
    public void sendOpensMessagingWithTheSelectedVerses() {
        ItemActivity item = chapter("2", "0");
        click(verse(item, 1));
        click(item.btnSend);
        Intent sms = next(item);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        // Each line is book chapter:verse, the verse text and a newline, the same format the
        // clipboard gets.
        assertEquals("Matthew 2:2 Sample verse 2 of Matthew 2.\n", sms.getStringExtra("sms_body"));

        // With activity checking on, starting an intent no activity resolves fails, as on a device
        // with no messaging app, and the screen shows a hint instead.
        shadowOf(item.getApplication()).checkActivities(true);
        click(verse(item, 1));
        item.btnSend.performClick();
        assertEquals("a device with no messaging app says so", "no messaging app", item.tvHint.getText().toString());
    }

    @Test
    public void saveStoresTheFirstSelectedVerseAsABookmark() {
        ItemActivity item = chapter("4", "0");
        click(verse(item, 1));
        click(verse(item, 0));
        // Rows 1 then 0 are selected but a single bookmark is stored, for verse 1, the first
        // selected row in list order.
        click(item.btnSave);
        Cursor marks = item.db.rawQuery(
                "SELECT title_bookmark, id_book, num_chapter, num_verse FROM ntd_wnt_bookmark", null);
        assertEquals(1, marks.getCount());
        marks.moveToFirst();
        assertEquals("Matthew 4:1", marks.getString(0));
        assertEquals(40, marks.getInt(1));
        assertEquals(4, marks.getInt(2));
        assertEquals(1, marks.getInt(3));
        marks.close();
    }

    /** Lays the short window out again, as a phone does between key presses. */
    static int firstVisibleVerse(ItemActivity item) {
        // Laying out again makes getFirstVisiblePosition reflect any scroll done since the
        // previous layout.
        layOut(item, 360, 260);
        return item.lvItems.getFirstVisiblePosition();
    }

    @Test
    @Config(qualifiers = "w360dp-h260dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeKeysScrollTheVersesInsteadOfTheVolume() {
        // The text is raised to size 28 so the two verses take more height than the 260 dp window,
        // leaving room to scroll.
        ItemActivity item = chapter("1", "0");
        while (item.tSize < 28) click(item.btnInc);
        assertEquals(0, firstVisibleVerse(item));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Both the down and the up event must report handled, so neither reaches the system volume
        // control.
        assertTrue(item.dispatchKeyEvent(down));
        assertTrue(item.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP)));
        // Volume down moves the first visible verse from row 0 to row 1, and volume up moves it
        // back to 0.
        assertEquals(1, firstVisibleVerse(item));
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(item.dispatchKeyEvent(up));
        assertTrue(item.dispatchKeyEvent(KeyEvent.changeAction(up, KeyEvent.ACTION_UP)));
        assertEquals(0, firstVisibleVerse(item));
    }

    @Test
    public void everyThirdLaunchAsksForAReviewAndDropsTheFailure() {
        // Two launches leave the stored count at 2 and no review manager is created. The third
        // launch makes it 3, and one is.
        launch();
        launch();
        ItemActivity item = start(ItemActivity.class, matthew("1", "0"));
        assertNull(item.reviewManager);

        launch();
        item = start(ItemActivity.class, matthew("1", "0"));
        assertNotNull(item.reviewManager);
        // Requesting review info gets no answer under the test runner, so reviewInfo stays null
        // and the chapter screen stays open.
        assertNull("no Play Store answers here", item.reviewInfo);
        assertFalse(item.isFinishing());
    }
}
