/*
 * Checks the ad container on the four screens that carry one. Exactly one ad view is added while
 * any network is connected, and none is added when every network is disconnected. On a 360 by 640
 * dp phone, each list and chapter control must still fit beside the ad. screensWithABanner
 * launches the app first, then starts each screen, so tests change the shadow ConnectivityManager
 * before calling it.
 */
package by.welveto.prj_bible_wnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AdBannerTest extends AppTestBase {

    static Activity[] screensWithABanner() {
        launch();
        // Testament 2 with an empty book id asks for the whole testament, the same extras the book
        // list hands to search.
        Intent testament = new Intent().putExtra("id_testament", "2").putExtra("id_book", "");
        return new Activity[]{
                start(CtgrActivity.class, testament), start(ItemActivity.class, matthew("1", "0")),
                start(BookmarkActivity.class, new Intent()), start(SearchActivity.class, testament)};
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static LinearLayout banner(Activity screen) {
        return screen.findViewById(R.id.llAdmob);
    }

    @Test
    public void eachScreenAddsTheBannerOnceWhileANetworkIsConnected() {
        for (Activity screen : screensWithABanner()) {
            // The screen's class name in the message tells which of the four screens failed.
            assertEquals(screen.getClass().getSimpleName(), 1, banner(screen).getChildCount());
            assertTrue(banner(screen).getChildAt(0) instanceof AdView);
        }
        ItemActivity chapter = start(ItemActivity.class, matthew("1", "0"));
        // Paging reloads the list inside the same activity, so the container must still hold one
        // ad view, not two.
        click(chapter.btnPageNext);
        assertEquals("a new chapter adds no second banner", 1, banner(chapter).getChildCount());

        // The mobile entry is cleared and only Wi-Fi is connected, and every screen still adds the
        // ad, so a connected Wi-Fi network alone is enough.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        for (Activity screen : screensWithABanner()) {
            assertEquals("Wi-Fi only: " + screen.getClass().getSimpleName(), 1, banner(screen).getChildCount());
        }
    }

    @Test
    public void noBannerWithoutAConnectedNetwork() {
        // Both network types report DISCONNECTED, so no connected network is left for the screens
        // to find.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity()).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
        }
        for (Activity screen : screensWithABanner()) {
            assertEquals(screen.getClass().getSimpleName(), 0, banner(screen).getChildCount());
        }
    }

    /**
     * NATIVE graphics measures real text, so line counts and line widths are meaningful, and the
     * qualifiers give a 360 by 640 dp screen to lay out.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneEachListShowsItsRowsAboveTheBannerAndEachChapterControlShowsWhole() {
        Activity[] screens = screensWithABanner();
        ItemActivity chapter = (ItemActivity) screens[1];
        // A bookmark is saved, the bookmark screen is restarted and a search is run, so all four
        // lists have rows to measure.
        BookmarkActivityTest.bookmark(chapter, "1", 0);
        screens[2] = start(BookmarkActivity.class, new Intent());
        SearchActivityTest.find((SearchActivity) screens[3], "sample");
        for (Activity screen : screens) {
            layOut(screen, 360, 640);
            ListView list = screen.findViewById(R.id.item_list);
            String name = screen.getClass().getSimpleName();
            assertEquals(name, 1, banner(screen).getChildCount());
            // The first row's bottom must lie within the list's own height, so at least one row
            // shows rather than being pushed off by the ad.
            assertTrue(name, list.getChildCount() > 0 && list.getChildAt(0).getBottom() <= list.getHeight());
        }
        for (TextView control : new TextView[]{chapter.btnPageBack, chapter.btnPageNext, chapter.btnDec,
                chapter.btnInc, chapter.btnCopy, chapter.btnSend, chapter.btnSave, chapter.btnSearch,
                chapter.btnArchiv}) {
            String label = control.getText().toString();
            // Each chapter control must stay on one line, end within the 360 dp width, and keep
            // its text inside the width left after compound padding.
            assertEquals(label, 1, control.getLineCount());
            assertTrue(label, control.getRight() <= 360 && control.getLayout().getLineWidth(0)
                    <= control.getWidth() - control.getCompoundPaddingLeft() - control.getCompoundPaddingRight());
        }
    }
}
