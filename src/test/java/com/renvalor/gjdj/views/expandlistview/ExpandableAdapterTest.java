/*
 * Tests the drawer's ExpandableAdapter. The first test taps the drawer and the game strip, and
 * checks that one menu is open at a time and that the chosen parent and child are marked. The
 * second test calls getView directly with a recycled row and checks that the row takes the new
 * parent's children, expand state and selection. GuessBoardTestBase supplies home, strip, board
 * and the row helpers. Each passTime(350) lets an expand or collapse run its time before
 * visibilities are read.
 */
package com.renvalor.gjdj.views.expandlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.fragment.GuessBoardTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpandableAdapterTest extends GuessBoardTestBase {

    @Test
    public void drawerOpensOneMenuAtATimeAndMarksTheChosenEntry() {
        login(PHONE);
        openBoard();
        home.findViewById(R.id.left_view).performClick();   // the guess top bar opens the drawer
        ListView drawer = home.findViewById(R.id.main_left_drawer_layout).findViewById(R.id.list_view);
        // Drawer list positions are one more than adapter positions, because the drawer's top bar
        // is a header row; list row 1 is adapter position 0.
        assertTrue(marked(row(drawer, 1)));   // 全部, below the drawer's top bar

        strip.getChildAt(3).performClick();   // 王者荣耀 on the strip opens it in the drawer too
        settle();
        assertEquals(View.VISIBLE, children(drawer, 4).getVisibility());
        assertTrue(marked(row(drawer, 4)));
        assertFalse(marked(row(drawer, 1)));

        // performItemClick takes the row view, its list position and an id; the list position is
        // passed for both.
        drawer.performItemClick(row(drawer, 2), 2, 2);   // 英雄联盟
        passTime(350);
        settle();
        assertEquals(View.VISIBLE, children(drawer, 2).getVisibility());
        assertEquals(View.GONE, children(drawer, 4).getVisibility());
        assertTrue(marked(row(drawer, 2)));
        waitFor(() -> board.getCount() == 4);   // its 3 games and the footer

        drawer.performItemClick(row(drawer, 2), 2, 2);   // a second tap closes it
        passTime(350);
        settle();
        assertEquals(View.GONE, children(drawer, 2).getVisibility());

        // Opening DOTA2 and choosing its only sub menu shows that child's arrow. Choosing LCK
        // under the other menu then moves the arrow there.
        drawer.performItemClick(row(drawer, 3), 3, 3);   // DOTA2, then its only sub menu
        passTime(350);
        settle();
        children(drawer, 3).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, children(drawer, 3).getChildAt(0).findViewById(R.id.arrow).getVisibility());
        drawer.performItemClick(row(drawer, 2), 2, 2);
        passTime(350);
        settle();
        children(drawer, 2).getChildAt(1).performClick();   // LCK
        // Only the chosen child shows its arrow; the others are INVISIBLE rather than GONE, so the
        // rows keep their layout.
        assertEquals(View.INVISIBLE, children(drawer, 2).getChildAt(0).findViewById(R.id.arrow).getVisibility());
        assertEquals(View.VISIBLE, children(drawer, 2).getChildAt(1).findViewById(R.id.arrow).getVisibility());
        passTime(350);
        // After the delay the board reloads for LCK, with two entries and T1 first.
        waitFor(() -> board.getCount() == 2 && "T1".equals(text(row(0), R.id.title_a_txt)));
    }

    @Test
    public void recycledRowTakesItsParentsChildrenAndExpandState() {
        login(PHONE);
        openBoard();
        ListView drawer = home.findViewById(R.id.main_left_drawer_layout).findViewById(R.id.list_view);
        // The drawer wraps the adapter in a HeaderViewListAdapter because of its header; it is
        // unwrapped so getView takes adapter positions.
        ExpandableAdapter adapter = (ExpandableAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();

        View row = adapter.getView(1, null, drawer);   // 英雄联盟: LPL, LCK, collapsed
        ViewGroup kids = row.findViewById(R.id.expandlistview_children_layout);
        assertEquals(View.GONE, kids.getVisibility());
        // A collapsed children layout is GONE and also has a negative bottom margin; an open one
        // has margin 0.
        assertTrue(((LinearLayout.LayoutParams) kids.getLayoutParams()).bottomMargin < 0);

        adapter.toggleExpand(2);
        // Given the row as convertView, getView returns the same view, rebound to position 2's
        // open state. Child slots past that parent's one sub menu are GONE.
        assertEquals(row, adapter.getView(2, row, drawer));   // DOTA2: 国际邀请赛, open
        assertEquals(View.VISIBLE, kids.getVisibility());
        assertEquals(0, ((LinearLayout.LayoutParams) kids.getLayoutParams()).bottomMargin);
        assertEquals("国际邀请赛", text(kids.getChildAt(0), R.id.name_txt));
        // Each child view is tagged with its parent's adapter position, here 2.
        assertEquals(2, kids.getChildAt(0).getTag(R.id.expandlistview_parent_position_tag));
        assertEquals(View.GONE, kids.getChildAt(1).getVisibility());

        // Binding to a parent without sub menus hides the whole children layout. Binding back to
        // position 1 restores the second child hidden for DOTA2.
        adapter.getView(0, row, drawer);   // 全部 has no sub menus
        assertEquals(View.GONE, kids.getVisibility());
        adapter.toggleExpand(2);
        assertFalse(adapter.isExpanded(2));
        adapter.getView(1, row, drawer);
        assertEquals("LCK", text(kids.getChildAt(1), R.id.name_txt));
        assertEquals(View.VISIBLE, kids.getChildAt(1).getVisibility());

        // expandAll skips parents without children, so position 0 stays closed.
        adapter.expandAll();   // only menus with sub menus open
        assertFalse(adapter.isExpanded(0));
        assertTrue(adapter.isExpanded(1) && adapter.isExpanded(2) && adapter.isExpanded(3));
        adapter.collapseAll();
        assertFalse(adapter.isExpanded(1) || adapter.isExpanded(2) || adapter.isExpanded(3));

        // setExpandedChild marks LCK under parent 1. After setExpandedParent moves to parent 2,
        // rebinding the row clears the arrow, so the mark comes from adapter state at bind time,
        // not from what the view last showed.
        adapter.setExpandedChild(drawer, 1, 1);   // LCK chosen, then another menu while the row is off screen
        adapter.getView(1, row, drawer);
        assertEquals(View.VISIBLE, kids.getChildAt(1).findViewById(R.id.arrow).getVisibility());
        adapter.setExpandedParent(drawer, 2);
        adapter.getView(1, row, drawer);
        assertEquals(View.INVISIBLE, kids.getChildAt(1).findViewById(R.id.arrow).getVisibility());

        // This adapter returns a new TextView whatever convertView is, so the asserts check that
        // getView replaces the header's child instead of adding a second one.
        ExpandableAdapter fresh = new ExpandableAdapter(drawer.getContext()) {   // builds a new parent view each time
            public int getParentCount() { return 2; }
            public boolean hasChildren(int parentPosition) { return false; }
            public int getChildCount(int parentPosition) { return 0; }
            public View getParentView(int parentPosition, View convertView, ViewGroup parentViewGroup) {
                TextView name = new TextView(getContext());
                name.setText("menu " + parentPosition);
                return name;
            }
            public View getChildView(int parentPosition, int childPosition, View convertView, ViewGroup parentViewGroup) { return null; }
        };
        View reused = fresh.getView(0, null, drawer);
        fresh.getView(1, reused, drawer);
        ViewGroup header = reused.findViewById(R.id.expandlistview_parent_layout);
        assertEquals(1, header.getChildCount());
        assertEquals("menu 1", ((TextView) header.getChildAt(0)).getText().toString());
    }

    /**
     * Returns the children layout of the drawer row at a list position, header row included.
     */
    private ViewGroup children(ListView drawer, int position) {
        return row(drawer, position).findViewById(R.id.expandlistview_children_layout);
    }

    /**
     * A parent counts as marked when its bg view's background was created from the clicked drawer
     * image, as recorded by Robolectric's drawable shadow.
     */
    private boolean marked(View parentRow) {
        return shadowOf(parentRow.findViewById(R.id.bg).getBackground()).getCreatedFromResId() == R.mipmap.bg_drawer_left_click;
    }
}
