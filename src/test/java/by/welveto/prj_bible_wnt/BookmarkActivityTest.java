/*
 * Drives bookmarks from a chapter screen to the bookmark list: saving, newest-first order, opening
 * a bookmark's verse, and deleting one. bookmark types a chapter number into the page field, taps
 * one verse row and saves. Each call therefore relies on the chapter screen having reloaded to
 * that chapter first.
 */
package by.welveto.prj_bible_wnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class BookmarkActivityTest extends AppTestBase {

    /**
     * verse is a zero-based row, so verse 1 in chapter 1 saves verse number 2, listed as "Matthew
     * 1:2".
     */
    static void bookmark(ItemActivity item, String chapter, int verse) {
        enter(item.ePage, chapter);
        click(ItemActivityTest.verse(item, verse));
        click(item.btnSave);
    }

    @Test
    public void bookmarksListNewestFirstOpenTheirVerseAndDelete() {
        ItemActivity item = ItemActivityTest.chapter("1", "0");
        bookmark(item, "1", 1);
        bookmark(item, "3", 0);
        click(item.btnArchiv);
        Intent toMarks = next(item);
        BookmarkActivity marks = start(BookmarkActivity.class, toMarks);
        assertEquals(2, rows(marks));
        // 3:1 was saved after 1:2 yet comes first, so the list is ordered newest first.
        assertEquals("Matthew 3:1", text(row(marks, 0), R.id.btnBookmark));
        assertEquals("Matthew 1:2", text(row(marks, 1), R.id.btnBookmark));

        click(row(marks, 1).findViewById(R.id.btnBookmark));
        Intent opened = next(marks);
        assertEquals(ItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("40", opened.getStringExtra("id_book"));
        assertEquals("Matthew", opened.getStringExtra("book"));
        assertEquals("28", opened.getStringExtra("count_chapter"));
        assertEquals("1", opened.getStringExtra("num_chapter"));
        assertEquals("2", opened.getStringExtra("num_verse"));
        assertTrue(marks.isFinishing());
        // Handing the bookmark screen's result back to the chapter that started it shows that
        // chapter finishes once a bookmark has been opened.
        shadowOf(item).receiveResult(toMarks, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
        assertTrue("the chapter that opened the bookmarks closes", item.isFinishing());

        marks = start(BookmarkActivity.class, new Intent());
        click(row(marks, 0).findViewById(R.id.btnDel));
        assertEquals(1, rows(marks));
        assertEquals("Matthew 1:2", text(row(marks, 0), R.id.btnBookmark));
        // Deleting keeps the screen open and leaves the result at RESULT_CANCELED, so the screen
        // behind it is not told to close.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(marks).getResultCode());
    }
}
