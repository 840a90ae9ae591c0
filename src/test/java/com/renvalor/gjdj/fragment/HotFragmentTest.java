package com.renvalor.gjdj.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.activity.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotFragmentTest extends AppTestBase {

    @Test
    public void newsOfTheChosenGameArePagedAndOpenTheirArticle() {
        HomeActivity home = openHome();
        home.findViewById(R.id.hot_btn).performClick();
        View hot = fragment(home, HotFragment.class).getView();
        RecyclerView list = hot.findViewById(R.id.news_list);
        // Five items: the banner, three news rows and the footer. The banner title is filled in
        // separately, so the test also waits until it is not empty.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && !bannerTitle(list).isEmpty());
        RecyclerView tabs = hot.findViewById(R.id.news_menu_list);
        assertEquals("DOTA2", text(row(tabs, 1), R.id.name_txt));
        assertEquals("春季赛第三周：RNG连胜势头能否延续", bannerTitle(list));
        assertEquals("春季赛第三周：RNG连胜势头能否延续", text(row(list, 1), R.id.title_txt));
        // The age is shown in minutes. The range 25 to 29 leaves room for the time the test itself
        // takes.
        assertTrue(text(row(list, 1), R.id.time_txt).matches("2[5-9]分钟前"));
        assertEquals("LCK观察：T1新阵容磨合情况", text(row(list, 3), R.id.title_txt));

        // the end of the list asks for page 2, which is empty: the footer says all is loaded
        row(list, 0);
        list.scrollBy(0, 2000);
        waitFor(() -> row(list, 4).findViewById(R.id.already_all_txt).getVisibility() == View.VISIBLE);
        assertEquals(5, list.getAdapter().getItemCount());
        // pull to refresh loads page 1 again in place of the list
        ((HotFragment) fragment(home, HotFragment.class)).onRefresh();
        assertEquals(2, list.getAdapter().getItemCount());   // no old row is left for a tap to look up
        waitFor(() -> list.getAdapter().getItemCount() == 5
                && row(list, 4).findViewById(R.id.load_more_layout).getVisibility() == View.VISIBLE);
        assertEquals(5, list.getAdapter().getItemCount());
        settle(); // the refresh's banner reply too, so it can't land after the next game's

        // the banner opens its news
        row(list, 0).findViewById(R.id.banner).performClick();
        Intent banner = nextStarted(home);
        assertEquals(NewsDetailActivity.class.getName(), banner.getComponent().getClassName());
        // The news id travels in the "id" extra.
        assertEquals(1, banner.getIntExtra("id", -1));

        // a game whose news fail to load shows none of the old game's rows
        server().failNext("api/news/list");
        row(tabs, 2).performClick();
        // Only the banner and the footer are left.
        waitFor(() -> list.getAdapter().getItemCount() == 2);   // the banner and the footer
        settle();
        // a refresh still on its way when another game is chosen adds nothing to that game's list
        ((HotFragment) fragment(home, HotFragment.class)).onRefresh();

        // another game reloads banner and list
        row(tabs, 1).performClick();
        waitFor(() -> "国际邀请赛小组赛赛程公布".equals(bannerTitle(list)) && list.getAdapter().getItemCount() == 5
                && "国际邀请赛小组赛赛程公布".equals(text(row(list, 1), R.id.title_txt)));
        settle();
        assertEquals(5, list.getAdapter().getItemCount());
        row(list, 2).performClick();
        Intent item = nextStarted(home);
        // The tapped row, the second news of the new game, carries id 5.
        assertEquals(5, item.getIntExtra("id", -1));

        NewsDetailActivity detail = start(NewsDetailActivity.class, item);
        assertEquals("LGD教练谈备战：我们准备好了", text(detail, R.id.title_txt));
        WebView web = detail.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        waitFor(() -> "file:///android_asset/web/newsDetail.html".equals(page.getLastLoadedUrl()));
        // The shadow WebView does not call onPageFinished by itself, so the test calls it.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The title and the body go to the page through a javascript: call. In the body, < and >
        // are written as \x3c and \x3e inside the JS string.
        assertEquals("javascript:callback('LGD教练谈备战：我们准备好了',"
                + "'\\x3cp\\x3eLGD在集训期间完成了三十场高强度训练赛。\\x3c/p\\x3e')", page.getLastLoadedUrl());
    }

    /** The page of the home screen of this type. */
    public static Fragment fragment(HomeActivity home, Class<?> type) {
        // Fails the test if Home has no fragment of this type.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type + " not added");
    }

    /** Lays the list out in a small window, scrolled so that the row shows. */
    public static View row(RecyclerView list, int position) {
        // scrollToPosition alone lays nothing out here. measure() and layout() to 480 × 300 create
        // the view holders, and without them findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String bannerTitle(RecyclerView list) {
        // The title is the second child of the banner's second child. This depends on how the
        // banner builds its views.
        ViewGroup bottom = (ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(1);
        return ((android.widget.TextView) bottom.getChildAt(1)).getText().toString();
    }
}
