/*
 * Checks the book list for a testament. It covers the title, the 27 New Testament books in order,
 * and the extras each button passes to the chapter, search and bookmark screens. books launches
 * the app first so the database exists before the list queries it.
 */
package by.welveto.prj_bible_wnt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class CtgrActivityTest extends AppTestBase {

    static CtgrActivity books(String idTestament) {
        launch();
        return start(CtgrActivity.class,
                new Intent().putExtra("title", "New Testament").putExtra("id_testament", idTestament));
    }

    @Test
    public void listsTheTestamentsBooksAndOpensThem() {
        CtgrActivity books = books("2");
        assertEquals("New Testament", books.tvTitle.getText().toString());
        // Testament 2 holds 27 books, with Matthew at row 0 and Revelation at row 26.
        assertEquals(27, rows(books));
        assertEquals("Revelation", text(row(books, 26), R.id.btnBook));
        View matthew = row(books, 0);
        assertEquals("Matthew", text(matthew, R.id.btnBook));
        assertEquals("(Chapters: 28)", text(matthew, R.id.tvChapters));

        click(matthew.findViewById(R.id.btnBook));
        Intent chapter = next(books);
        assertEquals(ItemActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("40", chapter.getStringExtra("id_book"));
        assertEquals("Matthew", chapter.getStringExtra("book"));
        assertEquals("28", chapter.getStringExtra("count_chapter"));
        assertEquals("1", chapter.getStringExtra("num_chapter"));
        // A book from this list opens at chapter "1" with verse "0".
        assertEquals("0", chapter.getStringExtra("num_verse"));

        click(books.btnSearch);
        Intent search = next(books);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra("id_testament"));
        // Search from the book list covers the whole testament, so the book id is empty.
        assertEquals("", search.getStringExtra("id_book"));

        click(books.btnArchiv);
        assertEquals(BookmarkActivity.class.getName(), next(books).getComponent().getClassName());
    }

    @Test
    public void aMissingTestamentListsNoBooks() {
        // rows returns 0 both when the list has no adapter and when its adapter is empty, so
        // either outcome passes.
        assertEquals(0, rows(books(null)));
    }
}
