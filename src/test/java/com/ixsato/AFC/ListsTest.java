/*
 * Opens each list screen from the slider, as a guest or as a member for the date test, and checks
 * row order, nesting through parentMenuDtlsId, the intents rows start, record pagers with their
 * dot indicator, and key handling. rows reads the lstview texts, and tapRow clicks every row whose
 * texts contain a given text and returns the intent started within one second. shownPage checks
 * page and dot counts and returns the texts of the page whose left edge equals the pager's scroll;
 * headings reads the first text of both pages of a two-page pager. tapGroup clicks a referee group
 * and waits for its expand animation to end. Intents are launched by hand with AppDriver.launch,
 * so each screen is a fresh activity.
 */
package com.ixsato.AFC;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsato.AFC.utils.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.ixsato.AFC.AppDriver.*;
import static com.ixsato.AFC.HomeTest.tapMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list, CMS list, short-detail list and toggle list screens the slider opens, and
 * the record pages they open (stubs/cms/content.json menus 1-4).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void clubsListHonoursSortByAndOpensNestedListsAndPages() throws Exception {
        ListTemplateActivity clubs = (ListTemplateActivity) launch(tapMenu(startAsGuest(), "Clubs"));
        assertEquals("Clubs", ((TextView) clubs.findViewById(R.id.txtHeaderCenter)).getText().toString());
        // Row order follows the menu's sort-by setting.
        assertEquals(Arrays.asList("Fixtures & Events", "North Division", "Riverside FC"), rows(clubs));
        // A top-level list hides the back arrow; a nested one shows it and hides the menu button
        // instead.
        assertEquals(View.GONE, clubs.findViewById(R.id.iv_imgBack).getVisibility());
        Intent next = tapRow(clubs, "North Division");
        assertEquals(ListTemplateActivity.class.getName(), next.getComponent().getClassName());
        // The nested list receives the tapped row's id, 102, as its parentMenuDtlsId.
        assertEquals(102, next.getIntExtra("parentMenuDtlsId", 0));
        ListTemplateActivity north = (ListTemplateActivity) launch(next);
        assertEquals("North Division", ((TextView) north.findViewById(R.id.txtHeaderCenter)).getText().toString());
        assertEquals(Arrays.asList("Hillside United", "Cup Results"), rows(north));
        assertEquals(View.VISIBLE, north.findViewById(R.id.iv_imgBack).getVisibility());
        assertEquals(View.GONE, north.findViewById(R.id.linMenu).getVisibility());
        north.findViewById(R.id.iv_imgBack).performClick();
        assertTrue(north.isFinishing());
        // Each entry holds a row name, the parentMenuDtlsId it must pass and the templateType it
        // must store; menuid 1 and title "Clubs" are the same for both.
        String[][] pages = {{"Riverside FC", "103", "1"}, {"Fixtures & Events", "104", "2"}};
        for (String[] page : pages) {
            next = tapRow(clubs, page[0]);
            assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Integer.parseInt(page[1]), next.getIntExtra("parentMenuDtlsId", 0));
            assertEquals(1, next.getIntExtra("menuid", 0));
            assertEquals("Clubs", next.getStringExtra("title"));
            // Read after the tap, so the tap must store templateType before the intent is taken.
            assertEquals(Integer.parseInt(page[2]), PrefHelper.getInt("templateType", 0));
        }
        onlyBackCloses(clubs);
    }

    @Test
    public void recordPagesShowClubFieldsFirstOneDotPerPageWithoutTheExpiredRecord() throws Exception {
        ListTemplateActivity clubs = (ListTemplateActivity) launch(tapMenu(startAsGuest(), "Clubs"));
        Activity pager = launch(tapRow(clubs, "Riverside FC"));
        // The club record has two pages, and the first one shown begins with the club fields.
        List<String> shown = shownPage(pager, 2);
        assertEquals(Arrays.asList("Club", "Riverside FC", "Team", "First Team", "Coach", "Sam Carter"), shown.subList(0, 6));
        List<String> all = new ArrayList<>();
        ViewGroup pages = pager.findViewById(R.id.viewpager);
        // Gathers every page's texts to check that one record shows and the expired one is absent.
        for (int i = 0; i < pages.getChildCount(); i++)
            all.addAll(texts(pages.getChildAt(i)));
        assertTrue(all.toString(), all.contains("Under 18s") && !all.contains("Veterans"));
        onlyBackCloses(pager);
    }

    @Test
    public void pagesFollowTheStoredSortByAndHideTheDotsOfOnePage() throws Exception {
        ListTemplateActivity clubs = (ListTemplateActivity) launch(tapMenu(startAsGuest(), "Clubs"));
        assertEquals(Arrays.asList("Season Opener", "Cup Final"), headings(launch(tapRow(clubs, "Fixtures & Events"))));
        ListTemplateActivity north = (ListTemplateActivity) launch(tapRow(clubs, "North Division"));
        assertEquals(Arrays.asList("Quarter Final", "Semi Final"), headings(launch(tapRow(north, "Cup Results"))));
        Activity one = launch(tapRow(north, "Hillside United"));
        assertEquals(Arrays.asList("Club", "Hillside United", "Team", "First Team"), shownPage(one, 1).subList(0, 4));
        // A single page keeps the dot row INVISIBLE, not GONE, so it still takes its space.
        assertEquals(View.INVISIBLE, one.findViewById(R.id.llViewPagerIndicator).getVisibility());
    }

    @Test
    public void newsListOpensPagesAtTappedRowAndNestedList() throws Exception {
        ListTemplateWithCMSActivity news = (ListTemplateWithCMSActivity) launch(tapMenu(startAsGuest(), "News"));
        assertEquals(Arrays.asList("Archive", "Awards Night", "Season Tickets on Sale"), rows(news));
        Intent next = tapRow(news, "Season Tickets on Sale");
        assertEquals(CMSViewPagerActivity.class.getName(), next.getComponent().getClassName());
        // position is the tapped row's index: Archive 0, Awards Night 1, Season Tickets on Sale 2.
        assertEquals(2, next.getIntExtra("position", 0));
        Activity pages = launch(next);
        // Three pages, and the one shown first is the tapped record.
        assertEquals("Season Tickets on Sale", shownPage(pages, 3).get(0));
        onlyBackCloses(pages);
        next = tapRow(news, "Archive");
        assertEquals(ListTemplateWithCMSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(208, next.getIntExtra("parentMenuDtlsId", 0));
        // Unlike Clubs, the news list finishes itself when it opens a nested list.
        assertTrue(news.isFinishing());
        Activity archive = launch(next);
        assertEquals(Arrays.asList("2029 Season Review", "2028 Season Review"), rows(archive));
        onlyBackCloses(archive);
    }

    @Test
    public void committeeRowsShowFieldsAndOpenPagesAtTappedRecord() throws Exception {
        Activity committee = launch(tapMenu(startAsGuest(), "Committee"));
        // Committee rows show their fields inline, so labels and values appear among the row
        // texts.
        assertEquals(Arrays.asList("Daniel Okafor", "Role", "Secretary", "Margaret Hale", "Role", "Chair"), rows(committee));
        Intent next = tapRow(committee, "Margaret Hale");
        assertEquals(ListViewPagerActivity.class.getName(), next.getComponent().getClassName());
        // The second row gives position 1; menuid 3 is the Committee menu.
        assertEquals(1, next.getIntExtra("position", 0));
        assertEquals(3, next.getIntExtra("menuid", 0));
        Activity pages = launch(next);
        assertEquals(Arrays.asList("Margaret Hale", "Email", "chair@afc.example"), shownPage(pages, 2).subList(0, 3));
        onlyBackCloses(pages);
        onlyBackCloses(committee);
    }

    /**
     * Date sorts of the member menus, on a device in French: a list row or record without a
     * date stays shown, and English dates with or without a day suffix are read.
     */
    @Test
    public void dateSortsKeepUndatedEntriesAndReadEnglishDates() throws Exception {
        // The default Locale is shared by the whole JVM, so it is saved here and restored in
        // finally to keep later tests in their own locale.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            // Members Area and Coaching Notes appear only to a logged-in member, so this logs in
            // first.
            HomeActivity home = LoginTest.loginAsMember();
            ListTemplateActivity members = (ListTemplateActivity) launch(tapMenu(home, "Members Area"));
            assertEquals(Arrays.asList("Board Minutes", "Club Rules"), rows(members));
            // Both meetings show, the undated one included, in the stored date order.
            assertEquals(Arrays.asList("Annual General Meeting", "March Board Meeting"), headings(launch(tapRow(members, "Board Minutes"))));
            Activity notes = launch(tapMenu(home, "Coaching Notes"));
            assertEquals(Arrays.asList("Set Pieces", "Warm-up Drills"), rows(notes));
            Intent next = tapRow(notes, "Warm-up Drills");
            assertEquals(1, next.getIntExtra("position", 0));
            assertEquals("Warm-up Drills", shownPage(launch(next), 2).get(0));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void refereeGroupsExpandOneAtATimeWithAnimation() throws Exception {
        Activity referees = launch(tapMenu(startAsGuest(), "Referees"));
        ExpandableListView groups = referees.findViewById(R.id.expListview);
        // Waits until both collapsed group rows are laid out.
        assertTrue(settle(() -> groups.getChildCount() == 2, 2000));
        assertEquals(Arrays.asList("Anna Berg", "Tom Reyes"), texts(groups));
        List<Integer> heights = new ArrayList<>();
        // After each layout with a child row shown, the second row's height is recorded, so a
        // sequence of rising heights shows the expand animating.
        groups.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (groups.getChildCount() > 2) heights.add(groups.getChildAt(1).getHeight());
        });
        tapGroup(groups, 0);
        assertEquals(Arrays.asList("Anna Berg", "Grade", "National", "Email", "anna.berg@referees.example"), texts(groups).subList(0, 5));
        // At least three samples are needed, and the last must be taller than the first.
        assertTrue(heights.toString(), heights.size() > 2 && heights.get(0) < heights.get(heights.size() - 1));
        // Opening the second group must close the first, so only one is open at a time.
        tapGroup(groups, 1);
        assertFalse(groups.isGroupExpanded(0));
        assertEquals(Arrays.asList("Anna Berg", "Tom Reyes", "Grade", "Regional"), texts(groups).subList(0, 4));
        onlyBackCloses(referees);
    }

    /** A volume key leaves the screen open; Back closes it. */
    static void onlyBackCloses(Activity a) {
        // A volume key must leave the screen open, so only Back finishes it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    private static List<String> rows(Activity a) {
        return texts(a.findViewById(R.id.lstview));
    }

    /** Taps the list row showing the text; the screen it starts. */
    private static Intent tapRow(Activity a, String text) {
        ViewGroup list = a.findViewById(R.id.lstview);
        // Every row whose texts contain the text is clicked, not only the first.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                list.getChildAt(i).performClick();
        return nextStarted(1000);
    }

    /** Checks the pager has count pages, one dot each, its page's dot selected; that page's texts. */
    private static List<String> shownPage(Activity a, int count) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        ViewGroup dots = a.findViewById(R.id.llViewPagerIndicator);
        // The adapter's page count and the number of dots must both equal count.
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(count, dots.getChildCount());
        // Each dot's drawable must come from indicator_selected for the current item and from
        // indicator for the rest.
        for (int i = 0; i < count; i++)
            assertEquals(i == pager.getCurrentItem() ? R.drawable.indicator_selected : R.drawable.indicator,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        // Waits for layout so page positions and the scroll offset are real.
        settle(() -> pager.getChildCount() > 0 && pager.getWidth() > 0, 2000);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return texts(pager.getChildAt(i));
        throw new AssertionError("no page shown");
    }

    /** The first text of each page of a two-page pager, in page order. */
    private static List<String> headings(Activity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        List<String> out = new ArrayList<>(Arrays.asList(shownPage(a, 2).get(0)));
        // No smooth scroll, so scrollX jumps to page 1 at once before the next shownPage.
        pager.setCurrentItem(1, false);
        out.add(shownPage(a, 2).get(0));
        return out;
    }

    /** Taps the group's row and waits until it is open and no row is animating. */
    private static void tapGroup(ExpandableListView list, int group) {
        // Turns the group index into its flat list position, which counts the visible child rows
        // too.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt wants an index relative to the first visible row, so the first visible
        // position is subtracted.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        // A row whose height is anything but WRAP_CONTENT is taken as still animating; the wait
        // also needs the group open and every adapter row laid out.
        assertTrue(settle(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) return false;
            return list.isGroupExpanded(group) && list.getChildCount() == list.getAdapter().getCount();
        }, 2000));
    }
}
