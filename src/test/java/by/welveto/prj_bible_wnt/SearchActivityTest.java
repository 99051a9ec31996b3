/*
 * Checks verse search. Matching ignores case and surrounding spaces, the matched word is coloured
 * red, blank input yields no rows, and a search from a chapter is limited to its book. Opening a
 * result closes the screens stacked behind it through activity results. find sets the query and
 * taps search, and the click helper idles the looper so the posted query finishes. search launches
 * the app first so the sample database exists.
 */
package by.welveto.prj_bible_wnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

public class SearchActivityTest extends AppTestBase {

    static SearchActivity search(String idTestament, String idBook) {
        launch();
        return start(SearchActivity.class, new Intent().putExtra("id_testament", idTestament)
                .putExtra("id_book", idBook).putExtra("title", "New Testament"));
    }

    static void find(SearchActivity search, String text) {
        search.eSearch.setText(text);
        click(search.btnSearch);
    }

    @Test
    public void searchesTheWholeTestamentIgnoringCaseAndMarksTheMatchInRed() {
        SearchActivity search = search("2", "");
        assertEquals("Search: New Testament", search.tvTitle.getText().toString());
        // The query is trimmed and matched without case, so " MATTHEW " finds every Matthew verse:
        // 28 chapters with 2 verses each gives 56 rows.
        find(search, " MATTHEW ");
        assertEquals(28 * 2, rows(search));
        CharSequence result = ((Button) row(search, 0).findViewById(R.id.btnVerse)).getText();
        assertEquals("Matthew 1:1 Sample verse 1 of Matthew 1.", result.toString());
        // The first ForegroundColorSpan covers exactly the matched word in the result's own
        // casing, "Matthew", not the query's capitals.
        ForegroundColorSpan red = ((Spanned) result).getSpans(0, result.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals("Matthew", result.subSequence(((Spanned) result).getSpanStart(red),
                ((Spanned) result).getSpanEnd(red)).toString());

        // Only the second verse of Revelation 22 contains this phrase, so a single row remains.
        find(search, "verse 2 of revelation 22");
        assertEquals(1, rows(search));
        search.eSearch.setText("sample");
        search.btnSearch.performClick();
        // Without idle the previous single result stays, which shows the new search is posted to
        // the looper and not run inside the click.
        assertEquals("the results on screen stay until the new ones are handed to the list", 1, rows(search));
        idle();
        // Every verse contains "sample": the New Testament's 260 chapters at 2 verses each give
        // 520 rows.
        assertEquals(260 * 2, rows(search));
    }

    @Test
    public void blankInputIsIgnored() {
        SearchActivity search = search("2", "");
        find(search, "   ");
        // Both the button with only spaces and Enter on a single space leave the list empty.
        enter(search.eSearch, " ");
        assertEquals(0, rows(search));
    }

    @Test
    public void aSearchFromAChapterCoversItsBookAlone() {
        SearchActivity search = search("", "41");
        find(search, "sample");
        // An empty testament id with book 41 limits the search to Mark: 16 chapters with 2 verses
        // each gives 32 rows, each starting with "Mark ".
        assertEquals(16 * 2, rows(search));
        for (int i = 0; i < rows(search); i++) {
            assertTrue(text(row(search, i), R.id.btnVerse).startsWith("Mark "));
        }
    }

    @Test
    public void aResultOpensItsChapterAndTheScreensBehindClose() {
        ItemActivity item = ItemActivityTest.chapter("1", "0");
        click(item.btnSearch);
        Intent toSearch = next(item);
        assertEquals("", toSearch.getStringExtra("id_testament"));
        assertEquals("40", toSearch.getStringExtra("id_book"));
        // The chapter sets close_for_search to "1" in its result as it opens search, so the screen
        // that started it can react when it finishes.
        assertEquals("1", shadowOf(item).getResultIntent().getStringExtra("close_for_search"));

        SearchActivity search = start(SearchActivity.class, toSearch);
        find(search, "verse 2 of matthew 7.");
        View result = row(search, 0);
        click(result.findViewById(R.id.btnVerse));
        Intent opened = next(search);
        assertEquals(ItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("40", opened.getStringExtra("id_book"));
        assertEquals("7", opened.getStringExtra("num_chapter"));
        assertEquals("2", opened.getStringExtra("num_verse"));
        assertEquals("28", opened.getStringExtra("count_chapter"));
        // Opening a result keeps search open; search finishes only when a result comes back to it.
        assertFalse(search.isFinishing());

        ItemActivity found = start(ItemActivity.class, opened);
        click(found.btnSearch);
        // The found chapter opens search again, which sets its close_for_search result, and
        // delivering that result to the first search screen finishes it.
        shadowOf(search).receiveResult(opened, Activity.RESULT_OK, shadowOf(found).getResultIntent());
        assertTrue("close_for_search closes the search", search.isFinishing());
        // The search screen's own result, delivered to the first chapter, finishes that chapter as
        // well.
        shadowOf(item).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue("close_for_items closes the chapter behind it", item.isFinishing());
    }
}
